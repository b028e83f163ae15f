/*
 * Shows the privacy policy from an HTML file bundled in the app's assets in a WebView, with a
 * banner ad. Back, from the key or from the on-screen button, returns to the main screen.
 */
package com.ixrador.phootmk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class CFTPPrivacyPolicy extends AppCompatActivity {
    private ImageView backButton;
    private AdView bannerAd;

    void loadBannerAd() {
        // A 50-dp banner for R.string.banner_fb is added to banner_container and loaded; onDestroy
        // releases it.
        bannerAd = new AdView(this, getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        bannerAd.loadAd();
    }

    @Override
    public void onBackPressed() {
        // super finishes this screen, and then the main screen is started explicitly instead of
        // relying on the back stack; one already in the task is brought back, not duplicated.
        super.onBackPressed();
        Intent intent = new Intent(CFTPPrivacyPolicy.this, CFTPNewMain_Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(intent);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        loadBannerAd();
        WebView webView = findViewById(R.id.privacypolicyweb);
        // JavaScript is enabled for the page, which is read from the app's assets folder, not from
        // the network.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/privacypolicy.html");
        backButton = findViewById(R.id.previewback);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the same path as the back key, so both end on the main screen.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

}
