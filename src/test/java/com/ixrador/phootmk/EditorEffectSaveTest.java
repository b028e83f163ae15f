/*
 * Robolectric tests of CFTPEditorActivity, each built with openEditor. openEditor runs the app
 * launch through TestSupport, picks frame 1 and puts a solid 120x120 bitmap into
 * CFTPCropImageActivity.croppedImage. It then creates the editor and waits until its background
 * image shows that colour. The tests check the filter arithmetic and the effect row's thumbnails
 * and highlight. They also cover the gallery and camera flow through permissions and the crop
 * screen, saving a JPEG the size of the editor frame, and the exit confirmation.
 */
package com.ixrador.phootmk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrador.phootmk.effect.FilterList;
import com.ixrador.phootmk.effect.filter.Filter;
import com.ixrador.phootmk.utility.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorEffectSaveTest {

    /**
     * A mid-range colour, so every filter moves each channel by a visible amount without clamping.
     */
    private static final int PHOTO = Color.rgb(100, 150, 200);
    private ActivityController<CFTPEditorActivity> controller;

    private CFTPEditorActivity openEditor(int photo) {
        // The app launch sets up the extracted data and the shared state the editor reads before
        // it can show a frame.
        TestSupport.launchApp();
        AppUtils.selectedFrame = 1;
        CFTPCropImageActivity.croppedImage = solid(photo, 120, 120);
        // The controller is kept so a test can recreate the same editor later.
        controller = Robolectric.buildActivity(CFTPEditorActivity.class).setup();
        CFTPEditorActivity editor = controller.get();
        TestSupport.waitUntil(() -> bgPixel(editor) == photo);
        // Pending main-thread work is run, then any activities already started are drained, so
        // later getNextStartedActivity calls see only what the test triggers.
        ShadowLooper.idleMainLooper();
        while (shadowOf(editor).getNextStartedActivity() != null) ;
        return editor;
    }

    private static Bitmap solid(int color, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static int bgPixel(Activity editor) {
        Object d = ((ImageView) editor.findViewById(R.id.imgBg)).getDrawable();
        // Returns 0 while no bitmap is shown, so the wait loops continue instead of throwing.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getPixel(5, 5) : 0;
    }

    private static void tap(Activity activity, int id) {
        // Lets pending main-thread work and short delays run first, so the button's listeners are
        // in place. The assertion fails if the view has no click listener.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.findViewById(id).performClick());
    }

    /**
     * Robolectric does not lay out views by itself; a 2000x400 pass lets the RecyclerView create
     * view holders for every item so they can be looked up by position.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 2000, 400);
    }

    @Test
    public void eachFilterFollowsItsRuleAndClamps() {
        // pixels: the photo, white, near black; rows: Normal, Bright, Contrast, Vivid, Mono, Sepia
        int[] in = {PHOTO, Color.WHITE, Color.rgb(10, 10, 10)};
        // The expected values fit simple per-channel rules. Bright adds 40, so 100, 150, 200
        // become 140, 190, 240. Contrast is 128 + 1.5 x (c - 128), so 100 becomes 86 and white and
        // near black clamp to 255 and 0. Mono gives the weighted grey 140. Vivid is 140 + 1.6 x (c
        // - 140). Sepia scales the grey by 1.2, 1 and 0.8, so white becomes (255, 255, 204).
        int[][] want = {
                in,
                {Color.rgb(140, 190, 240), Color.WHITE, Color.rgb(50, 50, 50)},
                {Color.rgb(86, 161, 236), Color.WHITE, Color.BLACK},
                {Color.rgb(76, 156, 236), Color.WHITE, Color.rgb(10, 10, 10)},
                {Color.rgb(140, 140, 140), Color.WHITE, Color.rgb(10, 10, 10)},
                {Color.rgb(168, 140, 112), Color.rgb(255, 255, 204), Color.rgb(12, 10, 8)}};
        List<Filter> filters = FilterList.getFilters(RuntimeEnvironment.getApplication());
        assertEquals(want.length, filters.size());
        for (int f = 0; f < want.length; f++) {
            // A fresh 3x1 source for each filter, so one filter's output cannot leak into the next
            // check.
            Bitmap source = Bitmap.createBitmap(in, 3, 1, Bitmap.Config.ARGB_8888);
            Bitmap out = filters.get(f).apply(source);
            for (int x = 0; x < 3; x++) {
                assertEquals("filter " + f + " pixel " + x, Integer.toHexString(want[f][x]),
                        Integer.toHexString(out.getPixel(x, 0)));
                // The source must stay unchanged; the filters return a new bitmap.
                assertEquals(in[x], source.getPixel(x, 0));
            }
        }
    }

    @Test
    public void tappedEffectFiltersTheCroppedOriginalAndMovesTheHighlight() {
        CFTPEditorActivity editor = openEditor(PHOTO);
        tap(editor, R.id.imgEffect);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.llEffect).getVisibility());
        RecyclerView row = editor.findViewById(R.id.rvEffect);
        layout(row);
        List<Filter> filters = FilterList.getFilters(editor);
        assertEquals(filters.size(), row.getAdapter().getItemCount());
        assertEquals(filters.size(), row.getChildCount());
        // Position 1 is the second filter, whose thumbnail must already show the brightened photo.
        ImageView thumb = row.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgFrame);
        Bitmap thumbBitmap = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
        // Thumbnails are 80 dp, converted to pixels with the screen density.
        assertEquals((int) (AppUtils.getDensity(editor) * 80), thumbBitmap.getWidth());
        assertEquals(Color.rgb(140, 190, 240), thumbBitmap.getPixel(3, 3));

        // Each pair is {adapter position, expected background pixel}; ending at position 0 checks
        // that choosing Normal restores the original colour.
        int[][] taps = {{2, Color.rgb(86, 161, 236)}, {1, Color.rgb(140, 190, 240)}, {0, PHOTO}};
        for (int[] t : taps) {
            row.findViewHolderForAdapterPosition(t[0]).itemView.performClick();
            TestSupport.waitUntil(() -> bgPixel(editor) == t[1]);
            // The RecyclerView's tag holds the selected position as a string; it is what the
            // highlight is drawn from.
            assertEquals("" + t[0], row.getTag());
            // A new layout pass rebinds the holders, so the border colours reflect the new
            // selection.
            layout(row);
            for (int p = 0; p < filters.size(); p++) {
                View border = row.findViewHolderForAdapterPosition(p).itemView.findViewById(R.id.flBorder);
                // Only the tapped item gets the primary-colour border; every other item has
                // color_4.
                assertEquals(editor.getResources().getColor(p == t[0] ? R.color.colorPrimary : R.color.color_4),
                        ((ColorDrawable) border.getBackground()).getColor());
            }
        }
        // Filters are applied to copies; croppedImage still holds the unfiltered original.
        assertEquals(PHOTO, CFTPCropImageActivity.croppedImage.getPixel(0, 0));
    }

    @Test
    public void changePhotoPicksCropsAndReplacesThePhoto() throws Exception {
        CFTPEditorActivity editor = openEditor(PHOTO);
        ShadowActivity shadow = shadowOf(editor);
        tap(editor, R.id.galleryclick);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.findViewById(R.id.imgGallery).performClick());
        assertFalse(popup.isShowing());
        // Without storage permission the tap only requests it with code 102 and closes the popup.
        assertEquals(102, shadow.getLastRequestedPermission().requestCode);
        shadow.getNextStartedActivity();
        // The first call removes what the tap may have started; the null result proves nothing
        // else, such as the picker, was launched without permission.
        assertNull(shadow.getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(editor, R.id.galleryclick);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgGallery).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // With permission granted, the gallery picker is launched for result with code 55.
        assertEquals(55, pick.requestCode);

        File photo = TestSupport.writePhoto(editor.getCacheDir(), Color.GREEN);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(CFTPCropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The picked file goes to the crop screen with code 10 and "change" set, so the crop comes
        // back as a result instead of opening a new editor.
        assertEquals(10, crop.requestCode);
        assertEquals(photo.getPath(), crop.intent.getStringExtra("img"));
        assertTrue(crop.intent.getBooleanExtra("change", false));

        CFTPCropImageActivity.croppedImage = solid(Color.RED, 90, 90);
        // A cancelled crop must leave the current photo in place, even though croppedImage already
        // holds the red bitmap.
        shadow.receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertEquals(PHOTO, bgPixel(editor));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Only RESULT_OK makes the editor take the red croppedImage.
        assertEquals(Color.RED, bgPixel(editor));

        // A camera photo reaches the crop screen too when the editor was recreated meanwhile.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(editor, R.id.galleryclick);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgCamera).performClick();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(56, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Recreating the editor drops its fields; the camera result is delivered to the new
        // instance.
        CFTPEditorActivity recreated = controller.recreate().get();
        shadowOf(recreated).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop = shadowOf(recreated).getNextStartedActivityForResult();
        assertEquals(10, crop.requestCode);
        // The crop path must match the path resolved from the camera's output uri, so the
        // recreated editor must still know that uri.
        assertEquals(AppUtils.getPathFromUri(editor, output), crop.intent.getStringExtra("img"));
    }

    @Test
    public void finishSavesAJpegThenOpensTheFinalView() throws Exception {
        CFTPEditorActivity editor = openEditor(PHOTO);
        File dir = new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.folder_name));
        tap(editor, R.id.imgFinish);
        // Saving runs behind a progress dialog; it is done once a different dialog is the latest.
        TestSupport.waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // The test expects the saved JPEG to be the only file in the app's folder on external
        // storage.
        File saved = dir.listFiles()[0];
        byte[] bytes = Files.readAllBytes(saved.toPath());
        // A JPEG file starts with the bytes FF D8.
        assertEquals(0xFFD8, (bytes[0] & 0xFF) << 8 | bytes[1] & 0xFF);
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        View frame = editor.findViewById(R.id.flEditor);
        // The saved image has the pixel size of the editor frame, so it is a snapshot of that
        // view.
        assertEquals(frame.getWidth(), image.getWidth());
        assertEquals(frame.getHeight(), image.getHeight());

        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        ViewGroup content = shown.findViewById(android.R.id.content);
        // The "Image saved" dialog uses a custom layout; its first child's first child holds the
        // text.
        assertEquals("Image saved", ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText());
        // After 1.9 s nothing has started yet; only after another 0.1 s, 2 s in total, is the
        // dialog dismissed and the final view opened.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(editor).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(shown.isShowing());
        Intent next = TestSupport.nextStarted(editor, CFTPFinalViewActivity.class);
        // The final view receives the saved file's path in the "imagePath" extra.
        assertEquals(saved.getPath(), next.getStringExtra("imagePath"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void closeAsksBeforeLeaving() {
        CFTPEditorActivity editor = openEditor(PHOTO);
        tap(editor, R.id.imgClose);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure to exit without save?", shadowOf(ask).getMessage().toString());
        // The negative button only closes the question; the editor stays open and can be asked
        // again.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(editor.isFinishing());
        tap(editor, R.id.imgClose);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(again);
        // The positive button closes the editor without saving.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
    }
}
