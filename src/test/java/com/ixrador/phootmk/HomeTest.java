/*
 * Covers the home screen's buttons, its overflow menu and its exit confirmation. tap is shared
 * with MyCreationTest and runs the main looper around each click, so posted work, including work
 * delayed up to a second, has run. menu opens the overflow popup, fires one item and returns the
 * activity that item started.
 */
package com.ixrador.phootmk;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static void tap(Activity activity, int id) {
        // Runs a second of queued main-looper work first, so delayed posts from setup do not run
        // after the click.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        activity.findViewById(id).performClick();
        // Drains what the click posted, such as a started activity.
        ShadowLooper.idleMainLooper();
    }

    private static Intent menu(Activity home, int item) {
        tap(home, R.id.listmenu);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeOpensFramesCreationsAndMenuAndAsksBeforeExit() {
        Activity home = Robolectric.buildActivity(CFTPNewMain_Activity.class).setup().get();
        tap(home, R.id.selectframe);
        TestSupport.nextStarted(home, CFTPSelectFrame_activity.class);

        // Storage is granted here, before My Creation is opened.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(home, R.id.mycreation);
        TestSupport.nextStarted(home, CFTPMyCreation.class);
        // With storage granted, no fragment tagged "dialogfragment" is shown.
        assertNull(home.getFragmentManager().findFragmentByTag("dialogfragment"));

        // Invite starts a chooser; the send intent inside it carries the store link as plain text.
        Intent share = menu(home, R.id.action_invite).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " text/plain", share.getAction() + " " + share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.ixrador.phootmk"));
        assertEquals("market://details?id=com.ixrador.phootmk", menu(home, R.id.action_rate).getDataString());
        assertEquals(CFTPPrivacyPolicy.class.getName(), menu(home, R.id.privacy_policy).getComponent().getClassName());

        home.onBackPressed();
        // The negative button keeps the app open, and the positive button below finishes it.
        TestSupport.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }
}
