/*
 * Robolectric tests of CFTPCropImageActivity. They start the crop screen with an "img" extra
 * pointing at a generated photo and wait for the asynchronous load to show it. They then tap the
 * rotate and finish buttons and check where the crop goes. Without "change" the crop opens the
 * editor. With "change" it is returned as RESULT_OK through the static
 * CFTPCropImageActivity.croppedImage field.
 */
package com.ixrador.phootmk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropTest {

    /** The crop screen on a 300x200 photo, once the photo shows. */
    private static Activity crop(Intent intent) throws Exception {
        // The photo is written to app storage so the screen can read it by path, like a picked
        // file.
        File photo = TestSupport.writePhoto(RuntimeEnvironment.getApplication().getFilesDir(), Color.BLUE);
        // Reset so an earlier test's bitmap cannot satisfy the later assertions on croppedImage.
        CFTPCropImageActivity.croppedImage = null;
        Activity activity = Robolectric.buildActivity(CFTPCropImageActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), CFTPCropImageActivity.class)
                        .putExtra("img", photo.getPath())).setup().get();
        // The photo loads asynchronously, so the test polls until the ImageView has a bitmap
        // drawable.
        TestSupport.waitUntil(() -> shown(activity) != null);
        return activity;
    }

    private static Bitmap shown(Activity activity) {
        Object drawable = ((ImageView) activity.findViewById(R.id.ImageView_image)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Test
    public void thePhotoIsShownScaledRotatedAndCroppedIntoTheEditor() throws Exception {
        Activity activity = crop(new Intent());
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The expected display size comes from the screen height minus 50: with a 3:2 photo, the
        // width reaches that limit and the height is two thirds of it.
        int max = metrics.heightPixels - 50;
        // The pixel check confirms the loaded image is the blue test photo, not a placeholder.
        assertEquals(Color.BLUE, shown(activity).getPixel(10, 10));
        assertEquals(max, shown(activity).getWidth());
        assertEquals(max * 2 / 3, shown(activity).getHeight());

        // Rotating by a quarter turn swaps the sides, so the long side is now the height.
        TestSupport.tap(activity.findViewById(R.id.imgRotate));
        assertEquals(max, shown(activity).getHeight());
        assertEquals(max * 2 / 3, shown(activity).getWidth());

        TestSupport.tap(activity.findViewById(R.id.imgFinish));
        Bitmap cropped = CFTPCropImageActivity.croppedImage;
        // The crop keeps the rotation, so the result is taller than wide.
        assertTrue(cropped.getHeight() > cropped.getWidth());
        // nextStarted checks that the editor opened next, and finishing shows the crop screen
        // leaves the back stack.
        TestSupport.nextStarted(activity, CFTPEditorActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScreenFinishingBeforeTheLoadStillShowsThePhoto() throws Exception {
        File photo = TestSupport.writePhoto(RuntimeEnvironment.getApplication().getFilesDir(), Color.BLUE);
        ActivityController<CFTPCropImageActivity> controller = Robolectric.buildActivity(CFTPCropImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CFTPCropImageActivity.class).putExtra("img", photo.getPath()));
        // finish is called before any lifecycle step, and the photo must still load and show after
        // setup.
        controller.get().finish();
        Activity activity = controller.setup().get();
        TestSupport.waitUntil(() -> shown(activity) != null);
    }

    @Test
    public void withChangeTheCropIsReturnedToTheCaller() throws Exception {
        // With "change" the screen acts as a picker for an editor that is already open.
        Activity activity = crop(new Intent().putExtra("change", true));
        TestSupport.tap(activity.findViewById(R.id.imgFinish));
        assertNotNull(CFTPCropImageActivity.croppedImage);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Only the result is returned; no new screen is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
