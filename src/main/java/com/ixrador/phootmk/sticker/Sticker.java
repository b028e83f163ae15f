/*
 * Base class for a sticker on StickerView, which owns one Matrix from the sticker's space to the
 * view's space. Its helpers map the corners, centre and bounds through that matrix. contains maps
 * a touch point back through the inverse matrix to test for a hit.
 */
package com.ixrador.phootmk.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * A sticker drawn by StickerView. Its matrix maps the sticker's own space (0,0 to width,height)
 * to the view.
 */
public abstract class Sticker {

    /**
     * Returned by reference, and StickerView changes it in place; no copy is ever made.
     */
    private final Matrix matrix = new Matrix();

    public Matrix getMatrix() {
        return matrix;
    }

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    /** The corners in view space as x,y pairs: left-top, right-top, left-bottom, right-bottom. */
    public float[] getMappedCorners() {
        // The order of the corners matters: StickerIcon gravity g reads the pair at indices g * 2
        // and g * 2 + 1.
        float[] points = {0, 0, getWidth(), 0, 0, getHeight(), getWidth(), getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    public PointF getMappedCenter() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    public RectF getMappedBounds() {
        RectF bounds = new RectF(0, 0, getWidth(), getHeight());
        // mapRect gives the axis-aligned box around the sticker, so a rotated sticker gets a box
        // larger than itself.
        matrix.mapRect(bounds);
        return bounds;
    }

    /** Whether the view point x,y lies on the sticker, rotation included. */
    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix scaled to zero cannot be inverted, so such a sticker can never be hit.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        // For a 100 x 50 sticker translated by (10, 20), the point (60, 40) maps to (50, 20),
        // which is inside.
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
