/*
 * Helpers shared by the tests start the app through its launch screen and pump the main looper
 * while AsyncTasks run on real threads. They also write photos and creations to disk, answer
 * permission requests and check which screen was started. Most steps end by idling the main
 * looper, so posted work has run before the caller asserts.
 */
package com.ixrador.phootmk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.ixrador.phootmk.utility.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the job tests: the app's own start, background work and started screens. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; AsyncTasks work on real threads. */
    public static void waitUntil(Callable<Boolean> condition) {
        // Each wait gives up after 20 seconds, and the timeout surfaces as a failed assertion.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                // Idling delivers posted main-thread work such as task results; the short sleep
                // lets background threads move on between checks.
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // assertTrue throws an Error, which passes this catch unchanged; only exceptions from
            // the condition itself are wrapped.
            throw new AssertionError(e);
        }
    }

    /** Starts the app as the launcher does and lets it extract data.zip and open the home screen. */
    public static Activity launchApp() {
        Activity launch = Robolectric.buildActivity(CFTPLaunchActivity.class).setup().get();
        // Waits for a file from the extracted data, then advances the looper clock four seconds so
        // the launch screen's delayed steps run, then waits for it to finish.
        waitUntil(() -> new File(AppUtils.dataFolder, "frame/0/pimage.png").exists());
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        waitUntil(launch::isFinishing);
        return launch;
    }

    /** The screen that the activity started last, checked by its class. */
    public static Intent nextStarted(Activity activity, Class<?> screen) {
        // getNextStartedActivity takes the intent off the queue, so each call sees the next one;
        // with none started it is null and the next line fails.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits until the thumbnail at each position p shows frame_thumb/(p+1).png, the picture of frame folder p. */
    public static void assertFrameThumbnails(RecyclerView list) {
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            ShadowLooper.idleMainLooper();
            ImageView thumb = list.findViewHolderForAdapterPosition(p).itemView.findViewById(R.id.imgFrame);
            // The expected colour is read at (5,5) of the source file; for p = 0 that is
            // frame_thumb/1.png.
            int expected = BitmapFactory.decodeFile(AppUtils.dataFolder + "/frame_thumb/" + (p + 1) + ".png").getPixel(5, 5);
            waitUntil(() -> {
                Bitmap shown = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
                // The shown bitmap is sampled near its top-left, at a thirtieth of each side, for
                // example (10, 6) on a 300 by 200 image. Each channel may differ by up to 7 to
                // allow for scaling, and alpha is not compared.
                int corner = shown.getPixel(shown.getWidth() / 30, shown.getHeight() / 30);
                return Math.abs(Color.red(corner) - Color.red(expected)) < 8 && Math.abs(Color.green(corner) - Color.green(expected)) < 8
                        && Math.abs(Color.blue(corner) - Color.blue(expected)) < 8;
            });
        }
    }

    /** A solid test photo written to a file the app can read by path. */
    public static File writePhoto(File dir, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        dir.mkdirs();
        File file = new File(dir, "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A JPEG saved as the editor saves it, in the creations folder, with the given modified time. */
    public static File writeCreation(android.content.Context context, String name, long modified) throws IOException {
        // The creations folder is the folder_name string under external storage.
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), context.getString(R.string.folder_name));
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The modified times must really be set; with 1,000,000,000 and 2,000,000,000 ms, b.jpg is
        // the newer.
        assertTrue(file.setLastModified(modified));
        return file;
    }

    /** Answers the activity's next permission request as the system does, granting or denying all it asks. */
    public static String[] answerPermissions(Activity activity, boolean grant) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        // Robolectric records requestPermissions as a started activity with this action, carrying
        // the asked names as an extra.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        // 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED, and every name gets the same
        // answer.
        java.util.Arrays.fill(results, grant ? 0 : -1);
        if (grant) {
            // Granting in the shadow application makes later permission checks pass too; a denial
            // leaves the state unchanged.
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        // This result reaches the activity's permission callback; the names are returned so
        // callers can check what was asked.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        ShadowLooper.idleMainLooper();
        return names;
    }

    /** Taps a button of the dialog the app showed last (an AppCompat AlertDialog) and lets it act. */
    public static void clickDialogButton(int which) {
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the editor as the crop screen does (1-based frame, a red cropped photo) and waits for the frame. */
    public static CFTPEditorActivity openEditor(int frame) {
        // Sets the state the crop screen leaves: the selected frame and a 200 by 200 red cropped
        // photo.
        AppUtils.selectedFrame = frame;
        CFTPCropImageActivity.croppedImage = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        CFTPCropImageActivity.croppedImage.eraseColor(Color.RED);
        CFTPEditorActivity editor = Robolectric.buildActivity(CFTPEditorActivity.class).setup().get();
        android.widget.ImageView frameImage = editor.findViewById(R.id.imgFrame);
        waitUntil(() -> frameImage.getDrawable() != null);
        return editor;
    }

    /** A tap past the screens' one-second debounce, then the layout it causes. */
    public static void tap(android.view.View view) {
        // Advancing a second gets past the debounce; performClick returns true only if a click
        // listener ran, so a view without one fails.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }
}
