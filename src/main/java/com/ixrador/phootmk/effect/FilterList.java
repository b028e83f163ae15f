/*
 * Builds the editor's effect list as Filter objects, each a chain of native pixel operations with
 * fixed parameters. The list's order matches the row's order, and the first entry has no
 * operations, so applying it leaves the bitmap unchanged.
 */
package com.ixrador.phootmk.effect;

import android.content.Context;

import com.ixrador.phootmk.effect.filter.Filter;

import java.util.ArrayList;
import java.util.List;

/** The editor's effects, in the order of its effect row. */
public class FilterList {

    /**
     * Returns a new list on every call, so callers may keep or change it freely.
     */
    public static List<Filter> getFilters(Context context) {
        List<Filter> filters = new ArrayList<>();
        // Normal: no operation
        filters.add(new Filter());
        // Bright
        filters.add(new Filter().add((p, w, h) -> NativeImageProcessor.doBrightness(p, 40, w, h)));
        // Contrast
        filters.add(new Filter().add((p, w, h) -> NativeImageProcessor.doContrast(p, 150, w, h)));
        // Vivid
        filters.add(new Filter().add((p, w, h) -> NativeImageProcessor.doSaturation(p, 160, w, h)));
        // Mono
        filters.add(new Filter().add((p, w, h) -> NativeImageProcessor.doSaturation(p, 0, w, h)));
        // Sepia: greyscale, then a brown tint
        filters.add(new Filter()
                .add((p, w, h) -> NativeImageProcessor.doSaturation(p, 0, w, h))
                .add((p, w, h) -> NativeImageProcessor.doColourMultiply(p, 120, 100, 80, w, h)));
        // With the native formulas, Contrast maps a channel of 200 to 128 + 72 * 150 / 100 = 236,
        // and Bright lifts 230 to 270, which is clamped to 255.
        return filters;
    }
}
