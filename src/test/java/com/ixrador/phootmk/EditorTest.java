/*
 * Drives the editor end to end under Robolectric. It launches the app, opens the editor on frame 1
 * and checks that the cropped photo and a screen-wide overlay are shown, with the photo sitting in
 * the frame's window. It then opens the frame list, picks the third thumbnail and checks that the
 * window moves to that frame. assertWindow holds the geometry check for both states and reads the
 * mask from the extracted data folder, so launchApp must run before it. AppUtils.selectedFrame
 * counts from 1 while the folders count from 0, so frame 1 means folder 0.
 */
package com.ixrador.phootmk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixrador.phootmk.utility.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    @Test
    public void photoSitsInTheFrameWindowAndAnotherThumbnailLoadsItsFrame() {
        TestSupport.launchApp();
        CFTPEditorActivity editor = TestSupport.openEditor(1);
        int width = editor.getResources().getDisplayMetrics().widthPixels;
        ImageView photo = editor.findViewById(R.id.imgBg);
        ImageView overlay = editor.findViewById(R.id.imgFrame);
        // assertSame proves the editor shows the very bitmap object the crop screen left in its
        // static field, not a copy.
        assertSame(CFTPCropImageActivity.croppedImage, ((BitmapDrawable) photo.getDrawable()).getBitmap());
        assertEquals(width, ((BitmapDrawable) overlay.getDrawable()).getBitmap().getWidth());
        // Folder 0 puts the window at 80,80 in 710-wide units.
        assertWindow(editor, 0, 80, 80);

        TestSupport.tap(editor.findViewById(R.id.frameclick));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.llFrame).getVisibility());
        RecyclerView thumbs = editor.findViewById(R.id.rvFrame);
        TestSupport.assertFrameThumbnails(thumbs);
        TestSupport.tap(thumbs.findViewHolderForAdapterPosition(2).itemView);
        // Adapter position 2 becomes selectedFrame 3, the one-based number of folder 2.
        assertEquals(3, AppUtils.selectedFrame);
        // The new frame loads after the tap. Waiting until the left margin leaves its old value
        // keeps the next check from reading the old layout. On a 1080-pixel screen the margin goes
        // from 80*1080/710 = 121 to 55*1080/710 = 83.
        TestSupport.waitUntil(() -> ((FrameLayout.LayoutParams) photo.getLayoutParams()).leftMargin != 80 * width / 710);
        assertWindow(editor, 2, 55, 155);
        // Only the chosen thumbnail shows its border.
        assertEquals(View.VISIBLE, thumbs.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.flBorder).getVisibility());
        assertEquals(View.GONE, thumbs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.flBorder).getVisibility());
    }

    /** The photo at the frame's x,y, the size of its mask, scaled from 710 to the screen; drawn through that mask under the overlay. */
    private static void assertWindow(CFTPEditorActivity editor, int frame, int x, int y) {
        int width = editor.getResources().getDisplayMetrics().widthPixels;
        String folder = AppUtils.dataFolder + "/frame/" + frame;
        Bitmap mask = BitmapFactory.decodeFile(folder + "/s1.png");
        View photo = editor.findViewById(R.id.imgBg);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) photo.getLayoutParams();
        // Multiplying before dividing, in int arithmetic, must match the editor's own rounding.
        // For example, x = 80 on a 1080-pixel screen gives 86400/710 = 121, with the fraction
        // dropped.
        assertEquals(x * width / 710, params.leftMargin);
        assertEquals(y * width / 710, params.topMargin);
        assertEquals(mask.getWidth() * width / 710, params.width);
        assertEquals(mask.getHeight() * width / 710, params.height);
        View stickerView = editor.findViewById(R.id.stickerView);
        // The bitmap only gives the canvas a target; the shadow canvas records the draw calls as
        // text.
        Canvas canvas = new Canvas(Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888));
        stickerView.draw(canvas);
        String drawn = shadowOf(canvas).getDescription();
        // The mask must be drawn at exactly the photo's laid-out size, which proves the photo is
        // shown through it.
        assertTrue(drawn, drawn.contains(folder + "/s1.png scaled to " + params.width + " x " + params.height));
        assertTrue(drawn, drawn.contains(folder + "/pimage.png"));
    }
}
