/*
 * Tests the frame list and how a chosen frame leads to a photo. tapFrame taps a thumbnail and
 * returns the source dialog it opens, and choose picks camera or gallery there and returns the
 * request started for a result. The test walks through closing the dialog, a cancelled and a
 * completed gallery pick, and a camera capture across recreation. Each photo ends on the crop
 * screen with its path in "img", and the test ends by opening the editor on the last selected
 * frame.
 */
package com.ixrador.phootmk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.ixrador.phootmk.utility.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectFrameTest {

    private static Dialog tapFrame(RecyclerView list, int position) {
        // A RecyclerView binds only visible rows, so scrolling and idling the looper make sure the
        // holder exists.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // selectedFrame is one-based: position 1 gives 2.
        assertEquals(position + 1, AppUtils.selectedFrame);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static IntentForResult choose(Activity activity, Dialog dialog, int option, String action, int request) {
        dialog.findViewById(option).performClick();
        // Choosing an option dismisses the dialog before the picker starts.
        assertFalse(dialog.isShowing());
        ShadowLooper.idleMainLooper();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(request, started.requestCode);
        // Robolectric also lists the same intent among plain starts; taking it here keeps that
        // queue clear for the nextStarted checks that follow.
        assertEquals(started.intent, shadowOf(activity).getNextStartedActivity());
        return started;
    }

    @Test
    public void aTappedFrameOffersCameraAndGalleryWhosePhotoReachesTheCropScreen() throws Exception {
        Activity launch = TestSupport.launchApp();
        TestSupport.nextStarted(launch, CFTPNewMain_Activity.class);
        shadowOf(launch.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ActivityController<CFTPSelectFrame_activity> controller = Robolectric.buildActivity(CFTPSelectFrame_activity.class).setup();
        Activity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rcSelectFrame);
        // There is one list item per file in frame_thumb.
        assertEquals(new File(AppUtils.dataFolder, "frame_thumb").list().length, list.getAdapter().getItemCount());
        TestSupport.assertFrameThumbnails(list);

        Dialog dialog = tapFrame(list, 1);
        dialog.findViewById(R.id.imgClose).performClick();
        assertFalse(dialog.isShowing());

        // The gallery pick uses request code 55, and the camera below uses 56.
        IntentForResult pick = choose(activity, tapFrame(list, 2), R.id.imgGallery, Intent.ACTION_PICK, 55);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        File photo = TestSupport.writePhoto(activity.getFilesDir(), Color.RED);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(photo.getPath(), TestSupport.nextStarted(activity, CFTPCropImageActivity.class).getStringExtra("img"));

        // The camera writes into the MediaStore entry it was given; the crop screen gets its file,
        // also when the screen was recreated while the camera was in front.
        IntentForResult camera = choose(activity, tapFrame(list, 0), R.id.imgCamera, MediaStore.ACTION_IMAGE_CAPTURE, 56);
        // The output URI is the MediaStore entry the camera is told to fill.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Activity recreated = controller.recreate().get();
        // The result reaches the new instance with no data intent, so the path has to come from
        // the output entry.
        shadowOf(recreated).receiveResult(camera.intent, Activity.RESULT_OK, null);
        String path = TestSupport.nextStarted(recreated, CFTPCropImageActivity.class).getStringExtra("img");
        assertNotNull(path);
        assertEquals(AppUtils.getPathFromUri(activity, output), path);

        // The first thumbnail, frame_thumb/1.png, opens the editor on frame/0.
        ImageView overlay = TestSupport.openEditor(AppUtils.selectedFrame).findViewById(R.id.imgFrame);
        // The overlay bitmap's shadow description names the file it was decoded from.
        String loaded = shadowOf(((BitmapDrawable) overlay.getDrawable()).getBitmap()).getDescription();
        assertTrue(loaded, loaded.contains(AppUtils.dataFolder + "/frame/0/pimage.png"));
    }
}
