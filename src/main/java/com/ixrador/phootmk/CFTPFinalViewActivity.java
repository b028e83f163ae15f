/*
 * Shows a finished image, passed in as a file path through the "imagePath" extra, and lets the
 * user close it, share it, delete it or set it as wallpaper. onCreate loads a banner ad, then
 * initViews decodes the file into the preview and gives each button a debounced click handler that
 * branches on the view id. Sharing and the crop-and-set wallpaper intent expose the file through a
 * FileProvider; when no crop screen can take it, showWallpaperDialog reads the file as a stream
 * and sets it through WallpaperManager. Deleting removes the file and its media store row. Leaving
 * either shows a rating dialog or returns to the creations list.
 */
package com.ixrador.phootmk;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.ixrador.phootmk.utility.RateUsDialog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CFTPFinalViewActivity extends AppCompatActivity {
    /**
     * Set in initViews and used for every dialog and FileProvider lookup, so initViews must run
     * before any click can be handled.
     */
    private Context context;

    private AdView adView;
    ImageView previewImage, closeButton, shareButton, removeButton, wallpaperButton;
    private String imagePath;
    /**
     * Shared by every listener from createClickListener, so one debounce window covers all four
     * buttons together.
     */
    private long lastClickTime = 0;
    /**
     * Opened by showWallpaperDialog, consumed by that dialog's ok handler and closed by its
     * dismiss listener.
     */
    private InputStream imageStream = null;
    WallpaperManager wallpaperManager;

    /**
     * Kept in adView so onDestroy can release it; the placement id comes from the banner_fb string
     * resource.
     */
    void loadBannerAd() {
        adView = new AdView(this, getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.loadAd();
    }

    // Removes the deleted file's entry from the media store
    private void deleteMediaEntry(ContentResolver resolver, File file) {
        String canonicalPath;
        try {
            // The canonical form resolves links and relative segments, which is the form tried
            // first against the media store; an IOException falls back to the plain absolute path.
            canonicalPath = file.getCanonicalPath();
        } catch (IOException unused) {
            canonicalPath = file.getAbsolutePath();
        }
        Uri contentUri = MediaStore.Files.getContentUri("external");
        // "_data=?" matches the stored file path column. The absolute path is tried only when the
        // first delete removed no rows and differs from it, e.g. a path reached through a symbolic
        // link.
        if (resolver.delete(contentUri, "_data=?", new String[]{canonicalPath}) == 0) {
            String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(contentUri, "_data=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Below API 24 the dialog's ok button sets the home wallpaper and then opens the system
     * wallpaper screen. From API 24 it reads the chosen radio option and passes WallpaperManager
     * flags for home, lock or both.
     */
    private void showWallpaperDialog(final String filePath) {
        wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        Log.e("TAG", "inside of setwallpaper");

        try {
            imageStream = new DataInputStream(new FileInputStream(filePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e("TAG", "inside of setwallpaper exception:" + e.getMessage());
        }
        Dialog dialog;
        // The setStream overload that takes a crop hint, backup flag and which-screen flags only
        // exists from API 24, so older devices get the single-stream call.
        if (Build.VERSION.SDK_INT < 24) {
            dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wallpaper_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Not cancelable, so the dialog ends only through cancel or ok, both of which dismiss
            // it and so run the close in the dismiss listener.
            dialog.setCancelable(false);
            final Dialog finalDialog = dialog;
            dialog.findViewById(R.id.cancelclick).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    finalDialog.dismiss();
                }
            });
            dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                public void onClick(View buttonView) {
                    try {
                        wallpaperManager.setStream(imageStream);
                        Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
                        intent.putExtra("SET_LOCKSCREEN_WALLPAPER", true);
                        startActivity(intent);
                        Snackbar.make(wallpaperButton, "Image is set as wallpaper.", Snackbar.LENGTH_LONG).setAction("Action", null).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    finalDialog.dismiss();
                }
            });
        } else {
            dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.wallpaper_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            final Dialog finalDialog = dialog;
            final RadioGroup radioGroup = dialog.findViewById(R.id.groupradio);
            dialog.findViewById(R.id.cancelclick).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    finalDialog.dismiss();
                }
            });
            dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                public void onClick(View buttonView) {
                    RadioButton checkedRadioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

                    try {
                        // Options are told apart by their exact trimmed label text; a label
                        // changed in the layout falls to the last branch and sets both screens.
                        // The null crop hint uses the whole image, and the boolean is the
                        // allow-backup flag.
                        if (checkedRadioButton.getText().toString().trim().equals("Set as wallpaper")) {
                            wallpaperManager.setStream(imageStream, null, true, WallpaperManager.FLAG_SYSTEM);
                        } else if (checkedRadioButton.getText().toString().trim().equals("Set as lock screen")) {
                            wallpaperManager.setStream(imageStream, null, false, WallpaperManager.FLAG_LOCK);
                        } else {
                            // Home screen and lock screen
                            wallpaperManager.setStream(imageStream, null, true, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
                        }
                        Snackbar.make(wallpaperButton, "Image is set as wallpaper.", Snackbar.LENGTH_LONG).setAction("Action", null).show();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    finalDialog.dismiss();
                }
            });
        }

        // Each opening makes a new stream, so it is closed when its dialog goes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dismissed) {
                try {
                    if (imageStream != null) imageStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * Must run after setContentView because it looks up views, and it also sets context, which the
     * click handlers depend on.
     */
    private void initViews() {
        context = CFTPFinalViewActivity.this;

        closeButton = findViewById(R.id.imgClose);
        previewImage = findViewById(R.id.imgPreview);
        shareButton = findViewById(R.id.imgShare);
        removeButton = findViewById(R.id.imgRemove);
        wallpaperButton = findViewById(R.id.wallpaper);

        closeButton.setOnClickListener(createClickListener());
        shareButton.setOnClickListener(createClickListener());
        removeButton.setOnClickListener(createClickListener());
        wallpaperButton.setOnClickListener(createClickListener());

        imagePath = getIntent().getStringExtra("imagePath");
        // Copied into a mutable ARGB_8888 bitmap before it is shown in the preview.
        Bitmap bm = BitmapFactory.decodeFile(imagePath).copy(Bitmap.Config.ARGB_8888, true);
        previewImage.setImageBitmap(bm);
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore clicks that come within a second of the previous one
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                // Example: a tap at 5,000 ms of elapsed time is handled and stored; a tap on any
                // button at 5,600 ms is dropped since 600 < 1000; one at 6,100 ms goes through.
                lastClickTime = SystemClock.elapsedRealtime();

                // Every listener instance can handle all four buttons, so the branch is chosen by
                // comparing view ids.
                if (v.getId() == closeButton.getId()) {
                    onBackPressed();
                } else if (v.getId() == shareButton.getId()) {
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    try {
                        // The authority, package name plus ".Provider", must match a provider the
                        // app declares; if the lookup throws, the chooser still opens with no
                        // stream attached.
                        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                                getPackageName() + ".Provider", new File(imagePath)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    share.setType("image/*");
                    // Lets the app picked in the chooser read the content URI.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(share, "share"));
                } else if (v.getId() == removeButton.getId()) {
                    showRemoveDialog();
                } else if (v.getId() == wallpaperButton.getId()) {
                    wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                    Log.e("TAG", "inside of wallpaper" + Build.MANUFACTURER);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("You want to set this image as wallpaper?");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                            try {
                                // The crop screen is given a content URI for the file; request
                                // code 100 has no result handling in this class.
                                Intent intent = wallpaperManager.getCropAndSetWallpaperIntent(FileProvider.getUriForFile(context,
                                        context.getPackageName() + ".Provider", new File(imagePath)));
                                intent.putExtra("SET_LOCKSCREEN_WALLPAPER", true);
                                startActivityForResult(intent, 100);
                            } catch (Exception e) {
                                // No crop activity available: fall back to our own dialog
                                showWallpaperDialog(imagePath);
                            }
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        };
    }

    /**
     * The file is deleted only after the user confirms. Either way the creations list is then
     * opened and this screen finishes, so going back cannot return to a deleted image.
     */
    private void showRemoveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Are you sure to remove?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                File imageFile = new File(imagePath);
                // A file that is already gone is skipped, but navigation below still happens.
                if (imageFile.exists()) {
                    imageFile.delete();
                    deleteMediaEntry(getApplicationContext().getContentResolver(), imageFile);
                }

                Intent intent = new Intent(CFTPFinalViewActivity.this, CFTPMyCreation.class);
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Index 1 is the "My Creation" page, which CFTPMainActivity selects in onStart the next
        // time it starts.
        CFTPMainActivity.startTab = 1;
        // Rating counters default to 1 and timestamps to 0 when nothing is stored yet.
        SharedPreferences sharedPreferences = getSharedPreferences("app_rater1", Context.MODE_PRIVATE);
        int launchCount = sharedPreferences.getInt("total_launch_count", 1);
        int neverCount = sharedPreferences.getInt("never_count", 1);
        int rateCount = sharedPreferences.getInt("rate_count", 1);
        long firstLaunchDateTime = sharedPreferences.getLong("first_launch_date_time", 0);
        long launchDateTime = sharedPreferences.getLong("launch_date_time", 0);
        // With no stored first-launch time this branch only logs, and execution reaches the rating
        // dialog at the end, so the screen stays open.
        if (firstLaunchDateTime == 0) {
            Log.d("abcdfgg", "onCreate: "+launchDateTime+"86400000");
        } else if (System.currentTimeMillis() >= DateUtils.DAY_IN_MILLIS + launchDateTime && launchCount <= 3 && neverCount <= 1 && rateCount <= 2) {
            // A day has passed and the user has not rated or declined yet: ask for a rating
            RateUsDialog.show(this, R.layout.rate_us_layout, R.id.never, R.id.remindme, R.id.rate_now);
            return;
        } else {
            // Otherwise the creations list is opened and this screen finishes.
            super.onBackPressed();
            startActivity(new Intent(CFTPFinalViewActivity.this, CFTPMyCreation.class));
            finish();
            return;
        }

        RateUsDialog.show(this, R.layout.rate_us_layout, R.id.never, R.id.remindme, R.id.rate_now);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final_view);

        loadBannerAd();
        initViews();
    }

    /**
     * Releases the banner created in loadBannerAd; the null check covers a destroy before it was
     * made.
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
