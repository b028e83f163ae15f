/*
 * Shows the frame thumbnails from AppUtils.dataFolder/frame_thumb as a two-column grid, ordered by
 * file name. A tap records the chosen frame in AppUtils.selectedFrame and offers a dialog to take
 * a photo, pick one from the gallery, or close. onActivityResult turns the returned image into a
 * file path and opens CFTPCropImageActivity with it under "img". The camera's target URI is kept
 * in cameraImageUri and in the saved state, because the camera's reply does not carry it.
 */
package com.ixrador.phootmk.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.image.target.ImageViewTarget;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.ixrador.phootmk.CFTPCropImageActivity;
import com.ixrador.phootmk.R;
import com.ixrador.phootmk.utility.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class SelectFrameFragment extends Fragment {

    private View rootView;
    private Context context;
    RecyclerView frameList;
    /**
     * Rebuilt from disk on every onStart, so thumbnails added while the screen is hidden appear
     * when it returns.
     */
    ArrayList<String> framePaths;
    /**
     * Set just before the camera starts. onActivityResult reads it for request 56, because that
     * result carries the image through this URI rather than through the returned intent. The
     * saved state keeps it for a fragment recreated while the camera is in front.
     */
    Uri cameraImageUri;

    private void initViews() {
        frameList = rootView.findViewById(R.id.rcSelectFrame);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_frame, container, false);
        // Restores the camera URI when the fragment is recreated while the camera is in front.
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        }
        initViews();
        return rootView;
    }

    /**
     * Rescans the folder and installs a new adapter each time. A missing folder yields an empty
     * grid.
     */
    private void loadFrames() {
        framePaths = new ArrayList<>();
        File imgFolder = new File(AppUtils.dataFolder + "/frame_thumb");
        if (imgFolder.exists()) {
            String[] names = imgFolder.list();
            // The sort fixes the frame numbering. It is lexicographic, so "frame10.png" comes
            // before "frame2.png" and gets the lower number.
            Arrays.sort(names);
            for (String fileName : names) {
                File imgFile = new File(imgFolder.getPath() + "/" + fileName);
                // Uses the same dotless, case-sensitive suffix test: "a.jpg" matches, "a.JPG" does
                // not.
                if (imgFile.getName().endsWith("jpg") || imgFile.getName().endsWith("png")) {
                    framePaths.add(imgFile.getPath());
                }
            }
        }
        frameList.setLayoutManager(new GridLayoutManager(context, 2));
        frameList.setAdapter(new FrameAdapter());
    }

    @Override
    public void onStart() {
        super.onStart();
        loadFrames();
    }

    class FrameAdapter extends RecyclerView.Adapter {
        ImageLoader imageLoader;
        DisplayImageOptions displayOptions;
        int itemWidth;

        FrameAdapter() {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Uses the full screen width: at 1080 pixels, each cell is 530 by 540 before margins.
            itemWidth = dm.widthPixels;
            // These per-image options show the launcher icon while loading and on failure, honour
            // EXIF orientation, and downsample by powers of two. They are passed to every
            // displayImage call here.
            displayOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnFail(R.mipmap.ic_launcher)
                    .cacheOnDisk(true)
                    .showImageOnLoading(R.mipmap.ic_launcher)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .delayBeforeLoading(100)
                    .displayer(new SimpleBitmapDisplayer())
                    .build();

            // These defaults apply only to calls made without explicit options. In this adapter,
            // every call passes displayOptions.
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build();
            ImageLoaderConfiguration loaderConfig = new ImageLoaderConfiguration.Builder(context.getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(defaultOptions).build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(loaderConfig);
        }

        public FrameViewHolder inflateHolder(ViewGroup parent, int viewType) {
            return new FrameViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_frame, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((FrameViewHolder) viewHolder, position);
        }

        public void bindItem(FrameViewHolder holder, final int position) {
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(itemWidth / 2 - 10, itemWidth / 2);
            param.setMargins(5, 3, 5, 3);
            holder.imageView.setLayoutParams(param);

            imageLoader.displayImage(Uri.parse("file://" + framePaths.get(position)).toString(), new ImageViewTarget(holder.imageView), displayOptions);
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // selectedFrame is 1-based, so the first thumbnail gives 1. Numbering follows
                    // the name order of frame_thumb.
                    AppUtils.selectedFrame = position + 1;
                    final Dialog dialog = new Dialog(context);
                    dialog.setContentView(R.layout.popup_select_photo_option);
                    // The dialog is not cancelable, so only the camera, gallery or close button
                    // removes it.
                    dialog.setCancelable(false);
                    dialog.findViewById(R.id.imgCamera).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Request code 101 covers both storage and camera. If either
                            // permission is missing, nothing starts, and the dialog is already
                            // gone.
                            if (AppUtils.checkPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 101)) {
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // Inserts an empty MediaStore entry titled temp.jpg. The camera
                                // writes its picture into it through EXTRA_OUTPUT.
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
                                cameraImageUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                                startActivityForResult(takePictureIntent, 56);
                            }
                        }
                    });
                    dialog.findViewById(R.id.imgGallery).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Request code 102 is for storage alone. The picker is started under
                            // request 55, which onActivityResult treats as a gallery pick.
                            if (AppUtils.checkPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102)) {
                                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                                pickIntent.setType("image/*");
                                startActivityForResult(pickIntent, 55);
                            }
                        }
                    });
                    dialog.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return framePaths.size();
        }

        class FrameViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout container;
            ImageView imageView;

            FrameViewHolder(View view) {
                super(view);
                container = view.findViewById(R.id.llMain);
                imageView = view.findViewById(R.id.imgFrame);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The frame number was already stored when the thumbnail was tapped, so the crop screen is
        // started here with only the image path.
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks do nothing; a cancelled capture deletes the empty entry made
        // for it.
        if (resultCode == Activity.RESULT_OK) {
            // 55: picked from gallery, 56: captured with camera
            if (requestCode == 55) {
                Intent cropIntent = new Intent(context, CFTPCropImageActivity.class);
                // The gallery returns a content URI in the intent, which is converted to a file
                // path for the crop screen.
                cropIntent.putExtra("img", AppUtils.getPathFromUri(context, data.getData()));
                startActivity(cropIntent);
            } else if (requestCode == 56) {
                Intent cropIntent = new Intent(context, CFTPCropImageActivity.class);
                // The camera's intent does not carry the image, so the URI stored before launch is
                // resolved instead.
                cropIntent.putExtra("img", AppUtils.getPathFromUri(context, cameraImageUri));
                startActivity(cropIntent);
            }
        } else if (requestCode == 56 && cameraImageUri != null) {
            // Removes the MediaStore entry made for a capture that was cancelled or failed.
            context.getContentResolver().delete(cameraImageUri, null, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the camera URI, even when null, so that a recreated fragment can still resolve a
        // capture in progress.
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }
}
