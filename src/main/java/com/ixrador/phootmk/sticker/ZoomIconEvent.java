/*
 * Lets the zoom handle scale the current sticker while it is dragged, measured from the touch
 * down.
 */
package com.ixrador.phootmk.sticker;

import android.view.MotionEvent;

/**
 * Scales the current sticker as the icon is dragged away from or towards its centre.
 */
public class ZoomIconEvent implements StickerIconEvent {

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {
    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {
        // Scales by the ratio of the finger's current distance from the sticker's centre to its
        // distance at the down.
        stickerView.zoomCurrentSticker(event);
    }

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
    }
}
