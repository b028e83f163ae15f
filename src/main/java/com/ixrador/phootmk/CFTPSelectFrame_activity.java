/*
 * Lets the user pick a frame and then a source photo for it. On each onStart the frame thumbnails
 * are listed again from disk, sorted by name, and shown in a one-column grid. Tapping a thumbnail
 * stores its 1-based number in AppUtils.selectedFrame and opens a dialog offering camera or
 * gallery, each behind a permission request. The result comes back in onActivityResult under
 * request code 56 for the camera or 55 for the gallery, and the image's file path goes to the crop
 * screen as the "img" extra.
 */
package com.ixrador.phootmk;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.image.target.ImageViewTarget;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixrador.phootmk.permission.PermissionDialogFragment;
import com.ixrador.phootmk.utility.AppUtils;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Frame picker. It shows thumbnails from AppUtils.dataFolder + "/frame_thumb" in one column.
 * Tapping one records the frame and offers camera or gallery, and the chosen image is then passed
 * to the crop screen.
 */
public class CFTPSelectFrame_activity extends AppCompatActivity {

    RecyclerView recyclerView;
    ArrayList<String> framePaths;
    private ImageView backButton;
    /**
     * Time of the last accepted back tap; a tap within 1000 ms of it is ignored.
     */
    private long lastClickTime = 0;
    /**
     * Set in onCreate before initViews; loadFramePaths and the adapter, which first run from
     * onStart, rely on it.
     */
    private Context context;
    /**
     * Set just before the camera starts and read back when request 56 returns. It is kept in the
     * saved state too, so a screen recreated meanwhile still knows it.
     */
    Uri cameraImageUri;

    private void initViews() {
        recyclerView = findViewById(R.id.rcSelectFrame);
        backButton = findViewById(R.id.selectframeback);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                onBackPressed();
            }
        });
    }

    /**
     * Rebuilds framePaths and a fresh adapter on each call; because it runs from onStart, coming
     * back to this screen lists the folder again. Names must end in "jpg" or "png",
     * case-sensitive, and a missing folder gives an empty list and no tiles.
     */
    private void loadFramePaths() {
        framePaths = new ArrayList<>();
        File imgFolder = new File(AppUtils.dataFolder + "/frame_thumb");
        if(imgFolder.exists()) {

            String[] names = imgFolder.list();
            // The name order fixes the 1-based frame number; names sort as text, so "frame10.png"
            // comes before "frame2.png" and becomes frame 1.
            Arrays.sort(names);
            for (String fileName : names) {
                File imgFile = new File(imgFolder.getPath() + "/" + fileName);
                if (imgFile.getName().endsWith("jpg") || imgFile.getName().endsWith("png"))
                    framePaths.add(imgFile.getPath());
            }
        }

        // One column, so each tile can be sized from the full screen width.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        recyclerView.setAdapter(new FrameAdapter());
    }

    private AdView bannerAd;
    void loadBannerAd() {
        bannerAd = new AdView(this, getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        bannerAd.loadAd();
    }

    class FrameAdapter extends RecyclerView.Adapter {
        /**
         * Full screen width in pixels, from which each card's size is derived.
         */
        int itemSize;
        DisplayImageOptions displayOptions;

        ImageLoader imageLoader;

        class FrameViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout container;
            ImageView frameImage;
            CardView cardView;

            FrameViewHolder(View view) {
                super(view);
                container = view.findViewById(R.id.llMain);
                frameImage = view.findViewById(R.id.imgFrame);
                cardView = view.findViewById(R.id.parentview);
            }
        }

        FrameAdapter() {

            DisplayMetrics metrics = new DisplayMetrics();
            CFTPSelectFrame_activity.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            itemSize = metrics.widthPixels;

            // Options passed with each thumbnail load: launcher icon while loading and on failure,
            // EXIF orientation applied, downsampling by powers of two, RGB_565 bitmaps, a 100 ms
            // delay before loading, and display with no animation.
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnFail(R.mipmap.ic_launcher)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.mipmap.ic_launcher)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .delayBeforeLoading(100)
                    .displayer(new SimpleBitmapDisplayer()).build();

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory()
                    .cacheOnDisc()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .displayer(new FadeInBitmapDisplayer(400)).build();


            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .memoryCache(new WeakMemoryCache())
                    .defaultDisplayImageOptions(options)
                    .build();

            // getInstance returns the one ImageLoader shared by the whole process, and init
            // applies this configuration to it.
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);


        }

        public FrameViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            return new FrameViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_select_frame, null));
        }

        public void bindHolder(FrameViewHolder frameViewHolder, final int position) {
            // Square card 20 pixels narrower than the screen with 50-pixel right and bottom
            // margins, e.g. 1060 x 1060 on a 1080-pixel screen; the params are set on every bind
            // because holders are reused.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemSize - 20, itemSize - 20);
            layoutParams.setMargins(0, 0, 50, 50);
            frameViewHolder.cardView.setLayoutParams(layoutParams);
            imageLoader.displayImage(Uri.parse("file://" + framePaths.get(position)).toString(), new ImageViewTarget(frameViewHolder.frameImage), displayOptions);
            frameViewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The frame number is 1-based, so the first thumbnail gives 1. Positions
                    // follow the thumbnails' name order, as framePaths is sorted by name.
                    AppUtils.selectedFrame = position + 1;
                    // Not cancelable, so back or a tap outside does not close it; only a choice or
                    // the close button ends it.
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.popup_select_photo_option);
                    dialog.setCancelable(false);
                    dialog.findViewById(R.id.imgCamera).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The choice dialog closes before the permission dialog opens, so the
                            // two never stack.
                            dialog.dismiss();
                            new PermissionDialogFragment ()
                                    .withPermissions( new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                            "Please grant read,write external storage and camera permission.",
                                            "Grant All the Permission Inside Your App setting.",
                                            new PermissionDialogFragment.PermissionCallback() {
                                                @Override
                                                public void onPermissionGranted() {
                                                    final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                                    // The capture app writes into a new MediaStore
                                                    // entry; its URI is kept in cameraImageUri so
                                                    // onActivityResult can read the photo or delete the
                                                    // entry.
                                                    ContentValues values = new ContentValues();
                                                    values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
                                                    cameraImageUri = context.getContentResolver()
                                                            .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

                                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                                                    // Request code 56 marks a camera result in
                                                    // onActivityResult.
                                                    startActivityForResult(cameraIntent, 56);
                                                }

                                                @Override
                                                public void onPermissionDenied() {
                                                    Log.e("MainActivityXXX", "inside of Fail button2");
                                                }
                                            })
                                    .show(getFragmentManager(), "dialogfragment");
                        }
                    });
                    dialog.findViewById(R.id.imgGallery).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            new PermissionDialogFragment ()
                                    .withPermissions( new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            "Please grant read and write external storage permission.",
                                            "Grant All the Permission Inside Your App setting.",
                                            new PermissionDialogFragment.PermissionCallback() {
                                                @Override
                                                public void onPermissionGranted() {
                                                    // ACTION_PICK over images, with EXTRA_MIME_TYPES
                                                    // narrowing the choice to PNG and JPEG types where
                                                    // the picker honours it; request code 55 marks a
                                                    // gallery result.
                                                    Intent pickIntent = new Intent(Intent.ACTION_PICK);
                                                    pickIntent.setType("image/*");
                                                    pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/png", "image/jpg", "image/jpeg"});
                                                    startActivityForResult(pickIntent, 55);
                                                }

                                                @Override
                                                public void onPermissionDenied() {
                                                    Log.e("MainActivityXXX", "inside of Fail button2");
                                                }
                                            })
                                    .show(getFragmentManager(), "dialogfragment");
                        }
                    });
                    dialog.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        }

        @Override
        public int getItemCount() {
            return framePaths.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((FrameViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);

        // A cancelled or failed pick does nothing; a cancelled capture deletes the empty entry
        // made for it.
        if (resultCode == RESULT_OK) {
            // A gallery result carries the picked image's URI in the returned intent, while a
            // camera result uses the URI made before capture, where EXTRA_OUTPUT told the camera
            // to write; AppUtils.getPathFromUri turns either into a path for the crop screen.
            if (requestCode == 55) {
                Intent cropIntent = new Intent(context, CFTPCropImageActivity.class);
                cropIntent.putExtra("img", AppUtils.getPathFromUri(context, returnedIntent.getData()));
                startActivity(cropIntent);

            } else if (requestCode == 56) {
                Intent cropIntent = new Intent(context, CFTPCropImageActivity.class);
                cropIntent.putExtra("img", AppUtils.getPathFromUri(context, cameraImageUri));
                startActivity(cropIntent);
            }
        } else if (requestCode == 56 && cameraImageUri != null) {
            getContentResolver().delete(cameraImageUri, null, null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the URI lets a recreated screen finish a capture that was started before;
        // onCreate restores it.
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    @Override
    protected void onCreate(final Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_select_frame_activity);
        // Restored before anything reads it; a fresh start leaves it null.
        if (savedInstance != null) {
            cameraImageUri = savedInstance.getParcelable("cameraImageUri");
        }
        // The layout is already set, which loadBannerAd needs for its container lookup.
        loadBannerAd();
        this.context = this;
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loading here rather than in onCreate refreshes the list each time the screen becomes
        // visible again.
        loadFramePaths();

    }
}
