/*
 * Holds one effect row entry, whose image field is swapped for the filtered thumbnail once it is
 * processed.
 */
package com.ixrador.phootmk.effect.thumbnail;

import android.graphics.Bitmap;

import com.ixrador.phootmk.effect.filter.Filter;

/** One effect row entry: its image (the source, then the filtered thumbnail) and its filter. */
public class ThumbnailItem {
    public Bitmap image;
    public Filter filter;
}
