/*
 * Receives the down, move and up events that StickerView sends while a touch that began on an icon
 * is in progress.
 */
package com.ixrador.phootmk.sticker;

import android.view.MotionEvent;

/**
 * Receives the touch that started on a StickerIcon of the current sticker.
 */
public interface StickerIconEvent {

    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
