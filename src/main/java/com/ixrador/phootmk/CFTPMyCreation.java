/*
 * Lists the user's saved images from a folder on external storage, newest first, in a two-column
 * grid, and shows a banner ad plus an interstitial ad on leaving. onCreate sets up the ads and
 * views, then starts LoadPhotosTask once storage permission is confirmed, either at once or from
 * the permission result. The task builds photoPaths on a background thread. Back on the main
 * thread it sorts the list, attaches MyCreationAdapter and switches between the grid and the
 * empty-state views. The adapter reads photoPaths directly, so it is only created after the task
 * has filled the list, and tapping a tile opens the full view of that image.
 */
package com.ixrador.phootmk;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.image.target.ImageViewTarget;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.ixrador.phootmk.utility.AppUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CFTPMyCreation extends AppCompatActivity {

    private ImageView backButton;
    private TextView createNewButton;
    private LinearLayout noPhotoLayout;
    /**
     * Time of the last accepted back tap, taken from elapsedRealtime; a tap within 1000 ms of it
     * is ignored.
     */
    private long lastClickTime = 0;
    /**
     * Absolute paths of the listed images, replaced on each LoadPhotosTask run and read by the
     * adapter for its count and for each tile; it stays null until the first scan runs.
     */
    private ArrayList<String> photoPaths;
    RecyclerView recyclerView;
    TextView notFoundText;
    Context context;
    /**
     * Request code passed to AppUtils.checkPermission and matched in onRequestPermissionsResult,
     * so only the answer to this screen's storage request starts a load.
     */
    public static int PERMISSION_REQUEST_CODE = 103;

    private void initViews() {
        notFoundText = findViewById(R.id.txtNotFound);
        noPhotoLayout = findViewById(R.id.nophotolinear);
        recyclerView = findViewById(R.id.rcMyCreation);
        backButton = findViewById(R.id.mycreationback);
        createNewButton = findViewById(R.id.create_new);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Debounce: a tap 500 ms after one accepted at 4800 ms (5300 - 4800 = 500 < 1000)
                // is dropped; elapsedRealtime is used because it does not jump when the wall clock
                // is changed.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                onBackPressed();
            }
        });
        createNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CFTPMyCreation.this, CFTPSelectFrame_activity.class));
            }
        });
    }

    private InterstitialAd interstitialAd;

    /**
     * Creates a new interstitial for the ad unit id in R.string.full_fb and starts loading it; the
     * listener acts only on dismissal, so a load error leaves the ad unloaded and
     * showInterstitialAd then shows nothing.
     */
    void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.full_fb));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // A shown interstitial is not shown again, so it is released and, while this
                // screen stays open, a fresh one is requested.
                interstitialAd.destroy();
                if (!isFinishing()) loadInterstitialAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        interstitialAd.loadAd();
    }

    /**
     * Shows the interstitial only when one has finished loading and is still valid; otherwise it
     * returns quietly, so callers need no checks of their own.
     */
    void showInterstitialAd() {
        if (this.interstitialAd != null && interstitialAd.isAdLoaded()) {
            if (interstitialAd.isAdInvalidated()) {
                return;
            }
            interstitialAd.show();
        }
    }

    private AdView bannerAd;
    /**
     * Adds a 50-dp-high banner for R.string.banner_fb to the banner_container layout and starts
     * loading it; onDestroy releases it.
     */
    void loadBannerAd() {
        bannerAd = new AdView(this, getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        bannerAd.loadAd();
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen and the screens below it in the task that share its affinity, then
        // starts the main screen fresh, so back from here lands on the main screen whatever opened
        // this one; the interstitial is shown last, if one is loaded.
        super.onBackPressed();
        this.finishAffinity();
        startActivity(new Intent(CFTPMyCreation.this, CFTPNewMain_Activity.class));
        showInterstitialAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadBannerAd and initViews, because both look up views in
        // it.
        setContentView(R.layout.activity_my_creation);

        loadBannerAd();
        loadInterstitialAd();

        // context must be set before initViews and before any LoadPhotosTask or adapter runs,
        // since all of them use it.
        context = this;
        initViews();
        // Photos load only when AppUtils.checkPermission reports true. If it doesn't, they load
        // once the permission is granted.
        if (AppUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, PERMISSION_REQUEST_CODE)) {
            new LoadPhotosTask().execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant of the first requested permission for this screen's request code starts the
        // load; a denial leaves the screen as laid out, with no list built.
        if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new LoadPhotosTask().execute();
        }
    }

    @Override
    protected void onDestroy() {
        // Ads are released before super.onDestroy; the null checks cover an onCreate that stopped
        // before the ads were made.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Grid adapter over photoPaths: each tile shows one image, loaded asynchronously through the
     * shared ImageLoader, and opens the final view screen when tapped.
     */
    class MyCreationAdapter extends RecyclerView.Adapter {
        int itemWidth;
        ImageLoader imageLoader;

        class ItemViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout container;
            ImageView frameImage;

            ItemViewHolder(View view) {
                super(view);
                container = view.findViewById(R.id.llMain);
                frameImage = view.findViewById(R.id.imgFrame);
            }
        }

        MyCreationAdapter() {
            DisplayMetrics metrics = new DisplayMetrics();
            CFTPMyCreation.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Screen width less 6 pixels, e.g. 1074 on a 1080-pixel-wide display.
            itemWidth = metrics.widthPixels - 6;

            // Default options for displayImage calls that pass none: memory and disk caching,
            // 16-bit RGB_565 bitmaps that use half the memory per pixel of ARGB_8888, and a 400 ms
            // fade-in.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(400)).build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(options)
                    .build();

            // getInstance returns one ImageLoader shared by the whole process, and init applies
            // this configuration to that shared instance.
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);

        }

        public MyCreationAdapter.ItemViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            return new MyCreationAdapter.ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.mycreation_item_view, null));
        }

        public void bindHolder(ItemViewHolder itemViewHolder, final int position) {
            imageLoader.displayImage(Uri.parse("file://" + photoPaths.get(position)).toString(), new ImageViewTarget(itemViewHolder.frameImage));
            itemViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent finalIntent = new Intent(context, CFTPFinalViewActivity.class);
                    finalIntent.putExtra("imagePath", photoPaths.get(position));
                    startActivity(finalIntent);
                }
            });
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((ItemViewHolder) viewHolder, position);
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }

        @Override
        public int getItemCount() {
            return photoPaths.size();
        }
    }

    /**
     * Scans the folder in doInBackground so file listing stays off the main thread, while a
     * non-cancelable "Loading" dialog covers the screen; onPostExecute then builds the grid.
     */
    public class LoadPhotosTask extends AsyncTask<Void, Integer, Boolean>{

        ProgressDialog progressDialog = null;

        /**
         * Fills photoPaths from the folder named by R.string.folder_name at the root of external
         * storage. It keeps names ending in "jpg" or "png", a case-sensitive suffix test, so
         * "a.jpg" matches but "a.JPG" and "a.jpeg" don't. A missing folder gives an empty list and
         * the empty state, and the result is true in every case.
         */
        protected Boolean loadPhotoList(Void...params){

            String folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + CFTPMyCreation.this.getResources().getString(R.string.folder_name);
            // A new list is made on each run rather than cleared, so an earlier list is replaced
            // whole.
            photoPaths = new ArrayList<String>();
            File imgFolder = new File(folderPath);
            if (!imgFolder.exists())
                return true;

            for (String fileName : imgFolder.list()) {
                File imgFile = new File(imgFolder.getPath() + "/" + fileName);
                if (imgFile.getName().endsWith("jpg") || imgFile.getName().endsWith("png"))
                    photoPaths.add(imgFile.getPath());
            }
            return true;
        }

        @Override
        protected Boolean doInBackground(Void... inputData){
            return loadPhotoList(inputData);
        }

        protected void showPhotos(Boolean result){
            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // Sorts by last-modified time, oldest first, and the reverse below makes it newest
            // first; e.g. times 100, 300, 200 sort to 100, 200, 300 and reverse to 300, 200, 100.
            // The sort is stable, so files with equal times end up in reverse folder order.
            Collections.sort(photoPaths, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return compareByModifiedTime((String) o1, (String) o2);
                }

                public int compareByModifiedTime(String s1, String s2) {
                    File f1 = new File(s1);
                    File f2 = new File(s2);
                    return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                }
            });
            Collections.reverse(photoPaths);
            // A new two-column layout manager and a new adapter are set on each run, so the grid
            // reflects the list just built.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            recyclerView.setAdapter(new MyCreationAdapter());
            // Either the grid is shown or both empty-state views are, never a mix of the two.
            if (photoPaths.size() > 0) {
                noPhotoLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                notFoundText.setVisibility(View.GONE);
            }
            else {
                recyclerView.setVisibility(View.GONE);
                notFoundText.setVisibility(View.VISIBLE);
                noPhotoLayout.setVisibility(View.VISIBLE);
            }

        }

        @Override
        protected void onPostExecute(Boolean result){
            showPhotos(result);
        }

        @Override
        protected void onPreExecute(){
            // The dialog is made only while the activity is not finishing, so none is attached to
            // a closing screen; progressDialog then stays null, which showPhotos checks before
            // dismissing.
            if(!((Activity) context).isFinishing())
            {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Loading");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

}
