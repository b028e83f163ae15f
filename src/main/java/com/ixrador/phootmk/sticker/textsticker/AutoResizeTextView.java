/*
 * An EditText that picks its own text size before each measure. It starts at 40sp and steps down 1
 * px at a time, to no less than 12sp, until the widest line fits the width available inside the
 * compound padding.
 */
package com.ixrador.phootmk.sticker.textsticker;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * The text of a TextStickerView. Before each measure its text size is shrunk, from 40sp down to
 * at least 12sp, until its widest line fits the available width.
 */
public class AutoResizeTextView extends EditText {

    private final boolean emoji;
    /**
     * Both sizes are stored in pixels, so at density 2 with a font scale of 1 they are 80 and 24.
     */
    private final float maxSize, minSize;

    public AutoResizeTextView(Context context, boolean emoji) {
        super(context);
        this.emoji = emoji;
        maxSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, getResources().getDisplayMetrics());
        minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    }

    public boolean isEmoji() {
        return emoji;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width gives no limit to fit into, so the current size is kept.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            fitText(MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void fitText(int width) {
        TextPaint paint = new TextPaint(getPaint());
        float size = maxSize;
        paint.setTextSize(size);
        while (size > minSize && widestLine(paint) > width) {
            // Clamping to minSize makes the loop end exactly on the minimum. Text still too wide
            // at that size stays at minSize.
            size = Math.max(minSize, size - 1);
            paint.setTextSize(size);
        }
        // Setting the size only when it differs avoids asking for a new layout on every measure.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private float widestLine(TextPaint paint) {
        float widest = 0;
        // Empty text splits into one empty line, which has width 0, so it keeps the largest size.
        for (String line : getText().toString().split("\n")) {
            widest = Math.max(widest, paint.measureText(line));
        }
        return widest;
    }
}
