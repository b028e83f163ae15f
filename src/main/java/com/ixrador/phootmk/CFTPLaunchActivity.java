/*
 * Splash screen that stays up for at least four seconds. On first run it extracts the bundled
 * data.zip, using a password from resources, into the app's data folder. It moves on to
 * CFTPNewMain_Activity only once both the delay and the extraction have ended. Two flags record
 * each event, and whichever finishes second starts the main screen. Later runs skip extraction
 * through DataHelper's stored flag.
 */
package com.ixrador.phootmk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.ixrador.phootmk.utility.AppUtils;
import com.ixrador.phootmk.utility.DataHelper;
import com.ixrador.phootmk.utility.ZipExtractTask;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;

import java.io.File;

public class CFTPLaunchActivity extends Activity {


    /**
     * Each flag is set by one of the two events and checked by the other, so the main screen
     * starts from whichever ends last.
     */
    boolean dataExtracted = false;
    boolean launchDelayDone = false;
    // Both are stopped in onDestroy, so a splash recreated meanwhile opens the main screen once.
    Handler handler;
    Runnable launchRunnable;
    ZipExtractTask zipExtractTask;

    Context context;
    @Override
    public void onBackPressed() {
        // Back ends the whole process with status 1 instead of just finishing the splash.
        System.exit(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launch);

        AudienceNetworkAds.initialize(this);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID_HASH");

        context = this;
        // DataHelper is constructed with the context before its static isExtracted is queried.
        new DataHelper(context);
        // Shared folder that other classes use for the extracted data; it is set on every launch,
        // not only when extracting.
        AppUtils.dataFolder = new File(getFilesDir(), "data");
        if (!DataHelper.isExtracted()) {
            zipExtractTask = new ZipExtractTask(this, "data.zip", getString(R.string.zip_pass), new ZipExtractTask.ZipExtractCallback() {
                @Override
                public void onExtracted() {
                    dataExtracted = true;
                    // Persisted so that later launches take the else branch and skip extraction.
                    DataHelper.setExtracted();
                    if(launchDelayDone) {
                        Intent main = new Intent(CFTPLaunchActivity.this, CFTPNewMain_Activity.class);
                        startActivity(main);
                        finish();
                    }
                }
            });
            zipExtractTask.execute();
        } else {
            dataExtracted = true;
        }


        // Open the main screen once both the splash delay and the extraction are done
        handler = new Handler();
        launchRunnable = new Runnable() {
            @Override
            public void run() {
                 launchDelayDone = true;
                if(dataExtracted) {
                    Intent main = new Intent(CFTPLaunchActivity.this, CFTPNewMain_Activity.class);
                    startActivity(main);
                    finish();
                }
            }
        };
        // Four seconds is the minimum time the splash stays up, even when the data is already
        // extracted.
        handler.postDelayed(launchRunnable, 4000);

    }
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(launchRunnable);
        if (zipExtractTask != null) {
            zipExtractTask.cancel(false);
        }
        super.onDestroy();
    }
}
