/*
 * A custom view that paints an eight-stop horizontal gradient filling its whole area and turns
 * touches into colours. onSizeChanged builds the shader from the pixel width, so the gradient is
 * set only after the first layout. onTouchEvent maps the finger's x to a fraction of the width.
 * colorAt then interpolates the same stop array in RGB to report the colour to the listener.
 */
package com.ixrador.phootmk.utility;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar running from black through the hues to white. Touching or dragging on it
 * reports the colour under the finger.
 */
public class CFTPColorSeekBar extends View {

    /**
     * The gradient is built with null positions, so these stops are evenly spaced; colorAt depends
     * on that same spacing to match what is drawn.
     */
    private static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, Color.MAGENTA, Color.WHITE};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangeListener listener;

    public CFTPColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The shader's end point is in pixels, so it has to be rebuilt whenever the width changes
        // or the colours would stop short or get cut off.
        paint.setShader(new LinearGradient(0, 0, w, 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Only down and move report, so lifting the finger changes nothing. The width check avoids
        // dividing by zero before layout. Returning true for every event keeps the move events
        // coming.
        if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)
                && listener != null && getWidth() > 0) {
            listener.onColorChange(colorAt(event.getX() / getWidth()));
        }
        return true;
    }

    /** The gradient's colour at the fraction of the width, the same evenly spaced stops. */
    private static int colorAt(float fraction) {
        // Example: a fraction of 0.5 gives position 3.5 and i 3, so t is 0.5 between green and
        // cyan, which gives rgb(0, 255, 128). Fractions outside 0..1, from dragging past the
        // edges, are clamped first.
        float position = Math.max(0f, Math.min(1f, fraction)) * (COLORS.length - 1);
        // At a fraction of 1 the position is 7. Clamping i to 6 with t = 1 returns white without
        // reading past the array.
        int i = Math.min((int) position, COLORS.length - 2);
        float t = position - i;
        int from = COLORS[i], to = COLORS[i + 1];
        return Color.rgb(mix(Color.red(from), Color.red(to), t), mix(Color.green(from), Color.green(to), t),
                mix(Color.blue(from), Color.blue(to), t));
    }

    private static int mix(int from, int to, float t) {
        // Rounding, not truncation, so 127.5 becomes 128.
        return Math.round(from + (to - from) * t);
    }

    public interface OnColorChangeListener {
        void onColorChange(int color);
    }
}
