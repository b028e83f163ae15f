// Stand-in for the ad network (stubs/): no ad is ever served; nothing loads.
// The banner is an empty view that never shows an ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View implements Ad {

    /**
     * Placement id and size are ignored; the SDK requests the banner with them.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    // Empty, so it takes no height: a plain View would fill all the room its wrap_content parent offers.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
    }

    public void loadAd() {
    }

    public void destroy() {
    }
}
