/*
 * Lists the jpg and png files found in the app's folder on external storage as a two-column grid,
 * and opens a tapped image in CFTPFinalViewActivity. onAttach stores the context and onCreateView
 * inflates the layout. onStart checks the storage permission and starts LoadImagesTask, which
 * scans the folder off the main thread and then installs a fresh adapter over the results. onStop
 * cancels a scan that is still running. The adapter reads the shared imagePaths list, which is
 * replaced only after a scan finishes.
 */
package com.ixrador.phootmk.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.image.target.ImageViewTarget;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.ixrador.phootmk.CFTPFinalViewActivity;
import com.ixrador.phootmk.R;
import com.ixrador.phootmk.utility.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyCreationFragment extends Fragment {

    private View rootView;
    RecyclerView recyclerView;
    TextView notFoundText;
    Context context;
    private ArrayList<String> imagePaths;
    private LoadImagesTask loadTask;

    /**
     * Request code passed to AppUtils.checkPermission. A scan starts only when that call returns
     * true.
     */
    public static int STORAGE_PERMISSION_REQUEST = 103;

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Without the permission, nothing is scanned and the grid keeps whatever it showed before.
        if (AppUtils.checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, STORAGE_PERMISSION_REQUEST)) {
            loadTask = new LoadImagesTask();
            loadTask.execute(new Void[0]);
        }
    }

    @Override
    public void onStop() {
        // A scan still running shows nothing; onStart scans again.
        if (loadTask != null) {
            loadTask.cancel(false);
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        notFoundText = rootView.findViewById(R.id.txtNotFound);
        recyclerView = rootView.findViewById(R.id.rcMyCreation);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_creation, container, false);
        initViews();
        return rootView;
    }

    /**
     * Declared as a raw AsyncTask, so doInBackground returns the Boolean as an Object and
     * onPostExecute casts it back.
     */
    public class LoadImagesTask extends AsyncTask {
        ProgressDialog progressDialog;
        // Filled off the main thread; the adapter's list is replaced with it only in showResults.
        ArrayList<String> found;

        public LoadImagesTask() {
            progressDialog = null;
        }

        @Override
        protected void onPreExecute() {
            // Assumes the attached context is an Activity. The progress dialog is skipped when
            // that activity is finishing, and later steps check for null before dismissing it.
            if (!((Activity) context).isFinishing()) {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Loading");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        protected Boolean loadImagePaths(Void... params) {
            // The scanned folder is the external storage root plus "/" plus the folder_name string
            // resource.
            String folderPath = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.folder_name);
            // A new list per load, so repeated loads never duplicate entries.
            found = new ArrayList<>();
            File imgFolder = new File(folderPath);
            // A missing folder leaves the list empty, which later shows the not-found text instead
            // of the grid.
            if (imgFolder.exists()) {
                for (String fileName : imgFolder.list()) {
                    File imgFile = new File(imgFolder.getPath() + "/" + fileName);
                    // The suffix test has no dot and is case-sensitive: "a.jpg" and "xpng" match,
                    // while "a.JPG" and "a.jpeg" do not.
                    if (imgFile.getName().endsWith("jpg") || imgFile.getName().endsWith("png")) {
                        found.add(imgFile.getPath());
                    }
                }
            }
            // The result is always true, and showResults does not branch on it.
            return true;
        }

        /**
         * Runs on the main thread through onPostExecute. It touches the views only after the scan
         * has completed.
         */
        protected void showResults(Boolean res) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // imagePaths and found are the same list object, so the reverse below changes both.
            imagePaths = found;
            // Newest creations first
            Collections.reverse(imagePaths);
            // A new adapter is built for every finished scan, and its constructor initialises the
            // image loader again.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            recyclerView.setAdapter(new MyCreationAdapter());
            if (imagePaths.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                notFoundText.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                notFoundText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadImagePaths((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResults((Boolean) result);
        }

        /**
         * A cancelled scan only removes the progress dialog. Its results never reach imagePaths.
         */
        @Override
        protected void onCancelled() {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * Reads imagePaths directly, so it can only be created once a scan has filled that list.
     */
    class MyCreationAdapter extends RecyclerView.Adapter {
        ImageLoader imageLoader;
        int itemWidth;

        MyCreationAdapter() {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The cell size derives from itemWidth: on a 1080-pixel-wide screen itemWidth is 1074,
            // so each image is 527 by 537 pixels before margins.
            itemWidth = dm.widthPixels - 6;
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build();
            ImageLoaderConfiguration loaderConfig = new ImageLoaderConfiguration.Builder(context.getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(defaultOptions).build();
            imageLoader = ImageLoader.getInstance();
            // ImageLoader is a process-wide singleton, so this configuration is shared with every
            // other screen that uses it.
            imageLoader.init(loaderConfig);
        }

        public ItemViewHolder inflateHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_frame, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindItem((ItemViewHolder) viewHolder, position);
        }

        public void bindItem(ItemViewHolder holder, final int position) {
            imageLoader.displayImage(Uri.parse("file://" + imagePaths.get(position)).toString(), new ImageViewTarget(holder.imageView));
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(itemWidth / 2 - 10, itemWidth / 2);
            param.setMargins(5, 3, 5, 3);
            holder.imageView.setLayoutParams(param);
            // The click opens the final view with the image's absolute path under the "imagePath"
            // extra.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent = new Intent(context, CFTPFinalViewActivity.class);
                    intent.putExtra("imagePath", imagePaths.get(position));
                    startActivity(intent);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return imagePaths.size();
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout container;
            ImageView imageView;

            ItemViewHolder(View view) {
                super(view);
                container = view.findViewById(R.id.llMain);
                imageView = view.findViewById(R.id.imgFrame);
            }
        }
    }

}
