/*
 * An ImageView whose drawing changes once setMask has been called with a bitmap. Without a mask or
 * a drawable it draws as a plain ImageView. With both, onDraw draws the drawable stretched over
 * the full view into an offscreen layer. It then draws the mask over the same rectangle with
 * DST_IN, so only the photo's pixels under opaque mask pixels survive. Restoring the layer puts
 * the result on the view.
 */
package com.ixrador.phootmk.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The photo in the frame's window. Once a mask is set, the image is stretched to the view and
 * shown only where the mask, stretched the same way, is opaque.
 */
public class CFTPCustomImageView extends ImageView {

    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect viewRect = new Rect();
    private Bitmap mask;

    public CFTPCustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps the pixels already drawn, here the photo, and multiplies their alpha by the
        // alpha of the pixels drawn on top, here the mask. Transparent mask areas therefore erase
        // the photo.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setMask(Bitmap mask) {
        this.mask = mask;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Without both a mask and a drawable, the normal ImageView drawing applies, including its
        // scale type.
        if (mask == null || drawable == null) {
            super.onDraw(canvas);
            return;
        }
        viewRect.set(0, 0, getWidth(), getHeight());
        // The image and the mask are combined in a layer, so only the layer's result reaches the view
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        // The bounds are forced to the whole view, so the scale type and the aspect ratio are
        // ignored in masked mode; the mask is stretched to the same rectangle so the two line up.
        drawable.setBounds(viewRect);
        drawable.draw(canvas);
        canvas.drawBitmap(mask, null, viewRect, maskPaint);
        // Restoring to the saved count composites the masked layer onto the view's canvas.
        canvas.restoreToCount(layer);
    }
}
