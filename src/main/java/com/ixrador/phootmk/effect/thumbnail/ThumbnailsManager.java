/*
 * Turns queued effect items into filtered thumbnails. The expected order is clearThumbs, then
 * addThumb once for each effect, then processThumbs. processThumbs crops each item's source to its
 * centre square, scales that to 80 dp and filters it, then stores the result back on the same item
 * and empties the queue.
 */
package com.ixrador.phootmk.effect.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** Queues effect items and turns each into an 80 dp square thumbnail filtered with its own filter. */
public class ThumbnailsManager {

    /**
     * Static, so the queue is shared by every caller and lives as long as the class.
     */
    private static final List<ThumbnailItem> queue = new ArrayList<>();

    public static void clearThumbs() {
        queue.clear();
    }

    public static void addThumb(ThumbnailItem item) {
        queue.add(item);
    }

    /** Processes the queued items, empties the queue and returns them as an ArrayList. */
    public static List<ThumbnailItem> processThumbs(Context context) {
        // At density 2.0 this is 160 px; the floor of 1 keeps the scaled size valid when density
        // is very small.
        int size = Math.max(1, (int) (context.getResources().getDisplayMetrics().density * 80));
        ArrayList<ThumbnailItem> items = new ArrayList<>();
        for (ThumbnailItem item : queue) {
            // Centre square of the source, scaled; the source is shared, so never filter it itself.
            Bitmap src = item.image;
            int side = Math.min(src.getWidth(), src.getHeight());
            // For a 400 x 300 source, side is 300 and the crop starts at x 50, y 0.
            Bitmap square = Bitmap.createBitmap(src, (src.getWidth() - side) / 2, (src.getHeight() - side) / 2, side, side);
            Bitmap thumb = Bitmap.createScaledBitmap(square, size, size, true);
            // Either call can hand back the source itself when nothing changes, for example a
            // square source that already has the target size; in that case it is copied, so the
            // filter does not write into the shared source.
            if (thumb == src) thumb = src.copy(Bitmap.Config.ARGB_8888, true);
            item.image = item.filter.apply(thumb);
            items.add(item);
        }
        // Items are returned as the same objects that were queued, now carrying their thumbnails.
        queue.clear();
        return items;
    }
}
