/*
 * Shows one image for cropping: a background task decodes the file path passed in the launching
 * intent, scales it to fit the screen height, and hands it to a crop view behind a blocking
 * progress dialog. The finish button stores the cropped bitmap in a static field, then either
 * returns this screen's result or opens the editor screen, depending on an intent flag. Rotate
 * turns the crop view by 90 degrees and close acts as back. Taps on the three buttons share one
 * debounce window, and the banner ad and any open dialog are released on destroy.
 */
package com.ixrador.phootmk;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CFTPCropImageActivity extends AppCompatActivity {

    /**
     * Static so the crop outlives this activity once it finishes; it is set only by the finish
     * button, just before the result is returned or the editor is started.
     */
    public static Bitmap croppedImage;
    CropImageView cropView;
    int maxSize;
    private ImageView closeButton, finishButton, rotateButton;
    private AdView adView;
    private Context context;

    /**
     * Elapsed-realtime stamp of the last accepted tap, shared by the listeners of all three
     * buttons.
     */
    private long lastClickTime = 0;
    // The load's dialog, kept here so that onDestroy can close it with the screen.
    private ProgressDialog progressDialog = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        loadBannerAd();
        initViews();
    }

    private void initViews() {
        // Assigned before loadImage runs, because the task builds its dialog and its error toast
        // from it.
        context = this;
        closeButton = findViewById(R.id.imgClose);
        finishButton = findViewById(R.id.imgFinish);
        rotateButton = findViewById(R.id.imgRotate);

        cropView = findViewById(R.id.cropImage);
        closeButton.setOnClickListener(createClickListener());
        finishButton.setOnClickListener(createClickListener());
        rotateButton.setOnClickListener(createClickListener());

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Target length of the image's longer side: a display 1920 pixels high, for example, gives
        // 1870.
        maxSize = displaymetrics.heightPixels - 50;

        loadImage();
    }

    @SuppressLint("StaticFieldLeak")
    private void loadImage() {
        new AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected void onPreExecute() {
                if (!isFinishing()) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Please wait");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    // decodeFile yields null for a missing or undecodable path, so scaleBitmap
                    // throws. The catch then returns null and the screen closes with a message.
                    Bitmap original = BitmapFactory.decodeFile(getIntent().getStringExtra("img"));
                    return scaleBitmap(original, maxSize);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // No dialog was shown if the screen was already finishing.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (bitmap != null) {
                    cropView.setImageBitmap(bitmap);
                } else {
                    Toast.makeText(context, "Image could not be opened", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }.execute();
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps less than one second after the last accepted one are dropped: with an
                // accepted tap at 5000 ms, a tap at 5600 ms is ignored and a tap at 6000 ms goes
                // through.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if (v.getId() == closeButton.getId()) {
                    onBackPressed();
                } else if (v.getId() == finishButton.getId()) {
                    croppedImage = cropView.getCroppedImage();
                    // With the change flag set, the launching intent is sent back as the result;
                    // without it the editor is opened. Both paths then close this screen.
                    if (getIntent().getBooleanExtra("change", false)) {
                        setResult(RESULT_OK, getIntent());
                    } else {
                        Intent intent = new Intent(context, CFTPEditorActivity.class);
                        startActivity(intent);
                    }
                    finish();
                } else if (v.getId() == rotateButton.getId()) {
                    cropView.rotateImage(90);
                }
            }
        };
    }

    public Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        int outWidth;
        int outHeight;
        int inWidth = bitmap.getWidth();
        int inHeight = bitmap.getHeight();
        // The aspect ratio decides which side is pinned to maxSize. For a 4000x3000 image and a
        // maxSize of 1870, the ratio is about 1.333, which gives 1870x1402; square and portrait
        // images pin the height instead. Smaller images are enlarged the same way.
        float ratio = (float) inWidth / inHeight;
        if (ratio > 1) {
            outWidth = maxSize;
            outHeight = (int) (maxSize / ratio);
        } else {
            outHeight = maxSize;
            outWidth = (int) (maxSize * ratio);
        }

        // A side truncated to 0 by a very narrow image makes createScaledBitmap throw, and
        // doInBackground catches that and turns it into null.
        return Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true);
    }

    void loadBannerAd() {
        // The placement id comes from a string resource; the view is kept in a field so that
        // onDestroy can destroy it.
        adView = new AdView(this, getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner created in loadBannerAd and a load dialog still showing.
        if (adView != null) {
            adView.destroy();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
