/*
 * Opens the privacy policy screen, checks that its WebView loads the bundled asset page, and
 * checks that back returns home.
 */
package com.ixrador.phootmk;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {

    @Test
    public void bundledPageLoadsAndBackReturnsHome() throws Exception {
        Activity policy = Robolectric.buildActivity(CFTPPrivacyPolicy.class).setup().get();
        String url = shadowOf((WebView) policy.findViewById(R.id.privacypolicyweb)).getLastLoadedUrl();
        assertEquals("file:///android_asset/privacypolicy.html", url);
        // Stripping the asset prefix gives the asset path; reading one byte proves the page is
        // bundled and not empty.
        try (InputStream page = policy.getAssets().open(url.substring("file:///android_asset/".length()))) {
            assertTrue(page.read() >= 0);
        }

        policy.findViewById(R.id.previewback).performClick();
        assertTrue(policy.isFinishing());
        TestSupport.nextStarted(policy, CFTPNewMain_Activity.class);
    }
}
