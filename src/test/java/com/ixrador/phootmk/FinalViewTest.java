/*
 * Tests the screen that shows one saved image. Each test writes a fresh image in @Before and opens
 * the screen on its path through the "imagePath" extra. The tests cover sharing through the
 * FileProvider, deleting after a confirmation dialog, setting the wallpaper for chosen screens,
 * and the rating dialog that back may show. choose clears and edits the "app_rater1" preferences,
 * so each rating choice starts from the same state and can be replayed a day later.
 */
package com.ixrador.phootmk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FinalViewTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written anew before each test, since the delete test removes it.
     */
    private File image;

    @Before
    public void saveImage() throws Exception {
        // The number orders creations by time, as MyCreationTest shows; only the file itself
        // matters here.
        image = TestSupport.writeCreation(app, "final.jpg", 1000L);
        // FileProvider keeps its roots statically; each test has a new external storage folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    private Activity open() {
        // setup runs create, start and resume, so the views exist when a test taps them.
        return Robolectric.buildActivity(CFTPFinalViewActivity.class,
                new Intent(app, CFTPFinalViewActivity.class).putExtra("imagePath", image.getPath())).setup().get();
    }

    @Test
    public void shareHandsAProviderUriAndDeleteRemovesTheImage() throws Exception {
        Activity activity = open();
        TestSupport.tap(activity.findViewById(R.id.imgShare));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream is a content URI from the app's
        // FileProvider rather than a file path.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ixrador.phootmk.Provider", uri.getAuthority());
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // Querying the URI proves the provider maps it back to this file: the size column
            // equals the file's length.
            assertEquals(image.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }

        // The media scanner's row is not there and Robolectric's fake MediaStore throws when none
        // matches: without a provider the delete is only recorded.
        ShadowContentResolver.registerProviderInternal("media", null);
        TestSupport.tap(activity.findViewById(R.id.imgRemove));
        // Tapping remove only asks; the file stays until the positive button is clicked.
        assertTrue(image.exists());
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(image.exists());
        // The recorded media delete selects the row by the image's canonical path.
        assertArrayEquals(new String[]{image.getCanonicalPath()},
                shadowOf(app.getContentResolver()).getDeleteStatements().get(0).getSelectionArgs());
        TestSupport.nextStarted(activity, CFTPMyCreation.class);
        // After deleting, the screen goes to My Creation and finishes.
        assertTrue(activity.isFinishing());
    }

    private static void setWallpaper(Activity activity, int choice) {
        TestSupport.tap(activity.findViewById(R.id.wallpaper));
        // The first dialog is a confirmation, and its positive button opens a second dialog that
        // offers the screen choices.
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theWallpaperDialogSetsTheChosenScreens() {
        Activity activity = open();
        ShadowWallpaperManager wallpaper = shadowOf(WallpaperManager.getInstance(app));
        setWallpaper(activity, R.id.rbWallpaper);
        // The Wallpaper choice sets only the system wallpaper, with the saved image at its
        // 40-pixel width, and the lock screen stays unset.
        assertEquals(40, wallpaper.getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        assertNull(wallpaper.getBitmap(WallpaperManager.FLAG_LOCK));
        setWallpaper(activity, R.id.rbBoth);
        // Both then sets the lock screen as well.
        assertEquals(40, wallpaper.getBitmap(WallpaperManager.FLAG_LOCK).getWidth());
    }

    /** Back on a new final view: the rating dialog it shows, or null when it went to My Creation. */
    private Dialog back() {
        Activity activity = open();
        activity.onBackPressed();
        // A finishing activity means back skipped the dialog and went to My Creation.
        if (activity.isFinishing()) {
            TestSupport.nextStarted(activity, CFTPMyCreation.class);
            return null;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Whether back asks again right after the choice, and a day later. */
    private boolean[] choose(int button) {
        // Clearing the preferences makes the first back show the dialog, so every choice starts
        // alike.
        app.getSharedPreferences("app_rater1", 0).edit().clear().commit();
        back().findViewById(button).performClick();
        // Back right after the choice: true means the dialog came again.
        boolean now = back() != null;
        // A day later: the app reads System.currentTimeMillis, which Robolectric's clock does not drive.
        SharedPreferences rater = app.getSharedPreferences("app_rater1", 0);
        // Moving the stored time back by 86400000 ms, which is 24 hours, makes the app see that a
        // day has passed.
        rater.edit().putLong("launch_date_time", rater.getLong("launch_date_time", 0) - 86400000L).commit();
        return new boolean[]{now, back() != null};
    }

    @Test
    public void eachRatingChoiceDecidesWhetherBackAsksAgain() {
        // Never stops the dialog for good.
        assertArrayEquals(new boolean[]{false, false}, choose(R.id.never));
        // Remind me skips the dialog now but shows it again a day later.
        assertArrayEquals(new boolean[]{false, true}, choose(R.id.remindme));
        // Rate now also stops the dialog and opens the store page.
        assertArrayEquals(new boolean[]{false, false}, choose(R.id.rate_now));
        // The store intent is the next one the application recorded.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.ixrador.phootmk", store.getDataString());
    }
}
