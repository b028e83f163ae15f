/*
 * Checks the splash screen. On first start it extracts frames, thumbnails, fonts and stickers into
 * AppUtils.dataFolder and opens home after a delay. A splash recreated during the delay must open
 * home only once, and a later start must skip extraction.
 */
package com.ixrador.phootmk;

import android.app.Activity;

import com.ixrador.phootmk.utility.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstStartExtractsDataAndOpensHomeAfterTheDelay() {
        Activity launch = TestSupport.launchApp();
        for (String name : new String[]{"frame/2/s1.png", "frame_thumb", "font", "sticker"}) {
            assertTrue(name, new File(AppUtils.dataFolder, name).exists());
        }
        TestSupport.nextStarted(launch, CFTPNewMain_Activity.class);
    }

    @Test
    public void aSplashRecreatedDuringTheDelayOpensHomeOnce() {
        // recreate destroys and rebuilds the splash within the delay, so two timers could fire;
        // four seconds covers the delay.
        Activity again = Robolectric.buildActivity(CFTPLaunchActivity.class).setup().recreate().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        TestSupport.waitUntil(again::isFinishing);
        TestSupport.nextStarted(again, CFTPNewMain_Activity.class);
        // No second home start is queued.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void secondStartDoesNotExtractAgain() {
        TestSupport.launchApp();
        File frame = new File(AppUtils.dataFolder, "frame/0/pimage.png");
        // A deleted file that is not restored shows that the second start skipped extraction.
        assertTrue(frame.delete());

        Activity second = Robolectric.buildActivity(CFTPLaunchActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The delay is more than three seconds and at most four: the splash has not finished at 3
        // seconds and has finished at 4.
        assertFalse(second.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(second.isFinishing());
        assertFalse(frame.exists());
        TestSupport.nextStarted(second, CFTPNewMain_Activity.class);
    }
}
