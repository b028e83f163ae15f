/*
 * Shows a movable text or emoji over the photo, with a white border and a close control on its
 * left-top corner. Touches on the text go to onTextTouch while it is not being edited. A drag
 * changes the view's translation. A single tap tells the listener and then shows the border. A
 * second tap within the double-tap timeout starts editing and shows the soft keyboard. hideBorder
 * ends editing and hides the border again.
 */
package com.ixrador.phootmk.sticker.textsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixrador.phootmk.R;

/**
 * A text or emoji placed over the photo, with a border and a close control at its left-top
 * corner. A tap selects it, a drag moves it and a double tap edits the text in place. Its child
 * views carry no ids, since the editor finds these views by their own ids.
 */
public class TextStickerView extends FrameLayout {

    /**
     * Public so the listener and the editor can style or read the text directly.
     */
    public AutoResizeTextView textView;
    private final ImageView closeView;
    private final OnButtonClickListener listener;
    private final Paint borderPaint = new Paint();
    private final int touchSlop;
    private boolean borderShown = true, editing, moved, doubleTap;
    /**
     * downX and downY are raw screen coordinates, and startX and startY are the view's translation
     * at the down.
     */
    private float downX, downY, startX, startY;
    // The time of the last single tap, -1 when none can start a double tap
    private long tapTime = -1;

    public TextStickerView(Context context, OnButtonClickListener listener, String text, boolean isEmoji) {
        super(context);
        this.listener = listener;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        // At density 2 the close control is 48 px.
        int closeSize = Math.round(24 * density);
        // Without layout params of its own the editor's FrameLayout would stretch it over the photo
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Without this, a FrameLayout skips onDraw and the border would never be drawn.
        setWillNotDraw(false);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);

        textView = new AutoResizeTextView(context, isEmoji);
        textView.setText(text);
        textView.setBackground(null);
        textView.setGravity(Gravity.CENTER);
        int padding = Math.round(8 * density);
        textView.setPadding(padding, padding, padding, padding);
        // Not focusable until editing starts, so a tap does not bring up the keyboard.
        textView.setFocusable(false);
        textView.setCursorVisible(false);
        textView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While editing, returning false lets the EditText handle touches for the cursor
                // and selection.
                return !editing && onTextTouch(event);
            }
        });
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Margins of half the close size put the close control's centre on the text's left-top
        // corner; at density 2 that is a 24 px margin.
        textParams.setMargins(closeSize / 2, closeSize / 2, closeSize / 2, closeSize / 2);
        addView(textView, textParams);

        closeView = new ImageView(context);
        closeView.setImageResource(R.drawable.ic_sticker_close);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(TextStickerView.this);
                }
                // The listener is told after the view has left its parent.
                listener.onClose(TextStickerView.this);
            }
        });
        // Added last, so it is drawn above the text; with no gravity it sits at the left-top.
        addView(closeView, new LayoutParams(closeSize, closeSize));
    }

    public void setColorText(int color) {
        textView.setTextColor(color);
    }

    public void setTypeface(Typeface typeface) {
        textView.setTypeface(typeface);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /** Hides the border and the close control and ends editing. */
    public void hideBorder() {
        // This undoes startEditing: focus, focusability and the cursor are all reset.
        editing = false;
        textView.clearFocus();
        textView.setFocusable(false);
        textView.setCursorVisible(false);
        showBorder(false);
    }

    private void showBorder(boolean shown) {
        borderShown = shown;
        // INVISIBLE keeps the control's space in the layout, so the text does not shift when the
        // border hides.
        closeView.setVisibility(shown ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (borderShown) {
            // Drawn in onDraw, which runs before the children, so the border lies under the text
            // and the close control.
            canvas.drawRect(textView.getLeft(), textView.getTop(), textView.getRight(), textView.getBottom(), borderPaint);
        }
    }

    /** Taps, double taps and drags on the text while it is not being edited. */
    private boolean onTextTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are used because the view moves with its translation, so
                // view-relative positions would shift during the drag.
                downX = event.getRawX();
                downY = event.getRawY();
                startX = getTranslationX();
                startY = getTranslationY();
                moved = false;
                // A double tap is a down within the timeout of the last single tap's up.
                doubleTap = tapTime >= 0 && event.getEventTime() - tapTime <= ViewConfiguration.getDoubleTapTimeout();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Once past the slop, the view follows the finger from its down-time translation.
                // For example, a start of (10, 0) plus a drag of (30, 40) gives (40, 40).
                if (moved || Math.hypot(dx, dy) >= touchSlop) {
                    moved = true;
                    setTranslationX(startX + dx);
                    setTranslationY(startY + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    // A drag is not a tap, so tapTime stays as it was.
                    break;
                }
                if (doubleTap) {
                    // Reset so that a third quick tap does not count as another double tap.
                    tapTime = -1;
                    startEditing();
                } else {
                    tapTime = event.getEventTime();
                    // The listener hides every border first, so this one is shown after it
                    listener.onTextClicked(this, textView);
                    showBorder(true);
                }
                break;
        }
        // Consumes every event, so the EditText itself never sees touches while not editing.
        return true;
    }

    private void startEditing() {
        editing = true;
        showBorder(true);
        textView.setFocusableInTouchMode(true);
        textView.setCursorVisible(true);
        textView.requestFocus();
        // Puts the cursor at the end of the text.
        textView.setSelection(textView.length());
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT);
    }

    public interface OnButtonClickListener {
        void onTextClicked(TextStickerView textViewSticker, AutoResizeTextView tvText);

        void onClose(TextStickerView textViewSticker);
    }
}
