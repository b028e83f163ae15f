/*
 * Holds an ordered chain of pixel operations and runs them over one bitmap. apply reads the pixels
 * into a single int array once, runs each op on that array in turn, and then writes the array
 * back. Each op therefore sees the output of the one before it.
 */
package com.ixrador.phootmk.effect.filter;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** A list of pixel operations applied in order; with none the bitmap is returned as it is. */
public class Filter {

    /** One native operation with its parameters bound. */
    public interface Op {
        /**
         * Works in place on w * h ARGB ints laid out row by row.
         */
        void run(int[] pixels, int w, int h);
    }

    private final List<Op> ops = new ArrayList<>();

    /**
     * Returns this, so calls can be chained while the filter is built.
     */
    public Filter add(Op op) {
        ops.add(op);
        return this;
    }

    /** Filters a mutable bitmap in place (an immutable one is copied first) and returns it. */
    public Bitmap apply(Bitmap bitmap) {
        if (ops.isEmpty()) return bitmap;
        // After a copy, the returned bitmap is not the argument, so callers must use the return
        // value.
        if (!bitmap.isMutable()) bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // A stride of w makes row y start at index y * w in the array.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (Op op : ops) op.run(pixels, w, h);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
