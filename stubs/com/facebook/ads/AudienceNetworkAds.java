// Stand-in for the ad network (stubs/): no ad is ever served; nothing loads.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    /**
     * Does nothing; the SDK initializes the ad network here.
     */
    public static void initialize(Context context) {
    }
}
