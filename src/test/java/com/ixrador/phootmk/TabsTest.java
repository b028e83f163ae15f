/*
 * Robolectric tests drive the tabbed main screen after the real app start. The frames tab lists
 * thumbnails, and the creations tab fills once storage permission is granted. A frame tap offers
 * camera or gallery, and the chosen photo must reach the crop screen. The helpers share the
 * controller, activity and frames fields, so cameraToCrop can rebuild the activity mid-test and
 * later steps act on the new instance.
 */
package com.ixrador.phootmk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.ixrador.phootmk.utility.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * These are fields rather than locals because cameraToCrop recreates the activity and replaces
     * main and frames, and the other helpers must then use the new ones.
     */
    private ActivityController<CFTPMainActivity> controller;
    private Activity main;
    private RecyclerView frames;

    /**
     * setup takes the activity through create, start and resume; the frames list fills in the
     * background, so nothing taps it before its first child exists.
     */
    private void open() {
        controller = Robolectric.buildActivity(CFTPMainActivity.class).setup();
        main = controller.get();
        frames = main.findViewById(R.id.rcSelectFrame);
        TestSupport.waitUntil(() -> frames.getChildCount() > 0);
    }

    /**
     * Taps the first frame, whose dialog holds the camera and gallery views, clicks the given one
     * and idles the looper so the click's work has run.
     */
    private void choose(int option) {
        frames.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void pickAndCrop(File photo) {
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK + " image/*", pick.getAction() + " " + pick.getType());
        // The result carries a file Uri, and the crop screen must get that file's plain path in
        // its img extra.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(photo.getPath(), TestSupport.nextStarted(main, CFTPCropImageActivity.class).getStringExtra("img"));
    }

    /** The photo reaches the crop screen also when the tabs were recreated while the camera was in front. */
    private void cameraToCrop(Intent camera) {
        // This is where the camera was told to write, and the result below carries no data, so the
        // photo's location is known only from here.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        // Rebuilds the activity as the system does behind the camera; the new instance has new
        // views, so the frames list is looked up and awaited again.
        main = controller.recreate().get();
        frames = main.findViewById(R.id.rcSelectFrame);
        TestSupport.waitUntil(() -> frames.getChildCount() > 0);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        // This passes only if the screen kept the output location across recreation.
        assertEquals(AppUtils.getPathFromUri(main, output), TestSupport.nextStarted(main, CFTPCropImageActivity.class).getStringExtra("img"));
    }

    @Test
    public void tabsListFramesAndCreationsThenCameraAfterPermissionAndGalleryToCrop() throws Exception {
        Activity launch = TestSupport.launchApp();
        TestSupport.writeCreation(launch, "a.jpg", 1_000_000_000L);
        TestSupport.writeCreation(launch, "b.jpg", 2_000_000_000L);
        CFTPMainActivity.startTab = 1;
        open();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vpMain)).getCurrentItem());
        TabLayout tabs = main.findViewById(R.id.tabMain);
        assertEquals("Select Frame|My Creation", tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText());
        assertEquals(new File(AppUtils.dataFolder, "frame_thumb").list().length, frames.getAdapter().getItemCount());
        TestSupport.assertFrameThumbnails(frames);
        RecyclerView creations = main.findViewById(R.id.rcMyCreation);
        // Creations stay unloaded until the request raised at open is granted; the two files
        // written above then fill the list.
        assertTrue(creations.getAdapter() == null);
        TestSupport.answerPermissions(main, true);
        TestSupport.waitUntil(() -> creations.getAdapter() != null && creations.getAdapter().getItemCount() == 2);

        choose(R.id.imgCamera);
        // The camera choice raises its own request, whose first name must be CAMERA, before the
        // capture intent starts.
        assertEquals(Manifest.permission.CAMERA, TestSupport.answerPermissions(main, true)[0]);
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        cameraToCrop(camera);
        // With the permissions held, the frames tab starts the camera itself.
        choose(R.id.imgCamera);
        cameraToCrop(shadowOf(main).getNextStartedActivity());
        choose(R.id.imgGallery);
        pickAndCrop(TestSupport.writePhoto(launch.getCacheDir(), Color.RED));

        // Back asks for confirmation; the positive button finishes the screen and sets startTab
        // back to 0.
        main.onBackPressed();
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        assertEquals(0, CFTPMainActivity.startTab);
    }

    @Test
    public void leavingWhileCreationsLoadEndsTheLoadWithItsDialog() throws Exception {
        Activity launch = TestSupport.launchApp();
        // Storage is granted before open, so the creations load starts without a permission
        // request.
        shadowOf(launch.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.writeCreation(launch, "a.jpg", 1_000_000_000L);
        open();
        RecyclerView creations = main.findViewById(R.id.rcMyCreation);
        TestSupport.waitUntil(() -> creations.getAdapter() != null);
        // Coming back through restart starts a fresh creations load, which shows the loading
        // dialog.
        controller.pause().stop().restart();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        CountDownLatch scanned = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs its tasks one after another, so once this one counts down, the
        // queued scan's background part has ended and only its main-thread result is left.
        AsyncTask.SERIAL_EXECUTOR.execute(scanned::countDown);
        scanned.await();
        // The screen is destroyed before that result arrives; idling then delivers it, and the
        // dialog must be closed, not left showing.
        controller.stop().destroy();
        ShadowLooper.idleMainLooper();
        assertFalse(loading.isShowing());
    }

    @Test
    public void deniedStorageOffersSettingsOrRetryThenGalleryResultReachesCrop() throws Exception {
        Activity launch = TestSupport.launchApp();
        open();
        // Denying the request made at open, with the rationale flag unset, gives a dialog whose
        // positive button reads GOTO SETTINGS.
        TestSupport.answerPermissions(main, false);
        assertEquals("GOTO SETTINGS", ShadowAlertDialog.getLatestAlertDialog()
                .getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        choose(R.id.imgGallery);
        // With the flag set, the next denial's positive button asks again, as the storage request
        // that follows shows.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        TestSupport.answerPermissions(main, false);
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, TestSupport.answerPermissions(main, true)[0]);
        pickAndCrop(TestSupport.writePhoto(launch.getCacheDir(), Color.RED));
    }
}
