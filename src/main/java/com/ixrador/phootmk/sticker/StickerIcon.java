/*
 * Draws a handle at one corner of the current sticker and holds the event that handles touches on
 * it. Gravity indexes the corner array from Sticker.getMappedCorners.
 */
package com.ixrador.phootmk.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * A handle drawn at one corner of the current sticker. Gravity 0 is left-top, 1 right-top,
 * 2 left-bottom and 3 right-bottom.
 */
public class StickerIcon {

    private final Drawable drawable;
    private final int gravity;
    /**
     * When this is null, findIcon never picks this icon, though it is still drawn.
     */
    private StickerIconEvent iconEvent;

    public StickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }

    StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    int getGravity() {
        return gravity;
    }

    /** Draws the icon as a square of the given radius centred on x,y. */
    void draw(Canvas canvas, float x, float y, float radius) {
        // For x 100, y 50 and radius 28, the bounds are 72, 22, 128, 78.
        drawable.setBounds(Math.round(x - radius), Math.round(y - radius), Math.round(x + radius), Math.round(y + radius));
        drawable.draw(canvas);
    }
}
