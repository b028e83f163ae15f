/*
 * Tests the storage permission dialog raised when My Creation is tapped on the home screen. After
 * a denial, its message depends on whether the system will ask again, and its grant button either
 * asks again or opens the app's settings. Either choice removes the dialog fragment.
 */
package com.ixrador.phootmk.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.ixrador.phootmk.CFTPMyCreation;
import com.ixrador.phootmk.CFTPNewMain_Activity;
import com.ixrador.phootmk.R;
import com.ixrador.phootmk.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionDialogFragmentTest {

    /**
     * The rationale flag is set before the tap because it decides which message follows a denial;
     * the one-second idle gets past the tap debounce.
     */
    private Activity openMyCreation(boolean systemWillAsk) {
        Activity home = Robolectric.buildActivity(CFTPNewMain_Activity.class).setup().get();
        shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, systemWillAsk);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.findViewById(R.id.mycreation).performClick();
        ShadowLooper.idleMainLooper();
        return home;
    }

    private static Dialog message(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(text, ((TextView) dialog.findViewById(R.id.permissionmessage)).getText().toString());
        return dialog;
    }

    /**
     * Every dialog button must close the dialog.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void denialShowsRationaleWhoseGrantAsksAgainAndCancelReportsDenial() {
        Activity home = openMyCreation(true);
        TestSupport.answerPermissions(home, false);
        click(message("Please grant read and write external storage permission."), R.id.grantpermissionclick);
        TestSupport.answerPermissions(home, false);
        click(message("Please grant read and write external storage permission."), R.id.cancel);
        // Cancel starts nothing, neither settings nor a request, and the fragment tagged
        // dialogfragment is gone.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(home.getFragmentManager().findFragmentByTag("dialogfragment"));

        // A later tap asks afresh, and granting then opens My Creation.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.findViewById(R.id.mycreation).performClick();
        ShadowLooper.idleMainLooper();
        TestSupport.answerPermissions(home, true);
        TestSupport.nextStarted(home, CFTPMyCreation.class);
    }

    @Test
    public void denialTheSystemWillNotAskAgainSendsGrantToSettings() {
        Activity home = openMyCreation(false);
        TestSupport.answerPermissions(home, false);
        click(message("Grant All the Permission Inside Your App setting."), R.id.grantpermissionclick);
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens for this app's own package.
        assertEquals("package:com.ixrador.phootmk", settings.getDataString());
        assertNull(home.getFragmentManager().findFragmentByTag("dialogfragment"));
    }
}
