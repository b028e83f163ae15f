/*
 * Hosts the two-page home screen, for frame selection and saved creations, and runs the camera and
 * gallery flows that feed CFTPCropImageActivity. When a permission result for code 101 or 102
 * comes back granted, it starts a camera capture (request 56) or a gallery pick (request 55).
 * onActivityResult turns the returned image into a file path for the crop screen. The static
 * startTab lets other screens choose which page onStart shows. cameraImageUri is created before
 * the camera opens and saved across recreation so the result can still be found.
 */
package com.ixrador.phootmk;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ixrador.phootmk.fragment.MyCreationFragment;
import com.ixrador.phootmk.fragment.SelectFrameFragment;
import com.ixrador.phootmk.utility.AppUtils;
import com.ixrador.phootmk.utility.DataHelper;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CFTPMainActivity extends AppCompatActivity {
    private Context context;

    TabLayout tabLayout;
    ViewPager viewPager;
    TextView titleView;
    ImageView menuButton;
    Uri cameraImageUri;
    boolean permissionGranted;
    MyCreationFragment myCreationFragment;

    private void setupViews() {
        context = CFTPMainActivity.this;

        // An empty builder replaces the VM policy with one that detects nothing, so passing file
        // URIs to other apps is not flagged.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        new DataHelper(context);

        titleView = findViewById(R.id.txtTitle);
        menuButton = findViewById(R.id.imgMenu);
        tabLayout = findViewById(R.id.tabMain);
        viewPager = findViewById(R.id.vpMain);

        titleView.setText(getString(R.string.folder_name));
        titleView.setTypeface(AppUtils.getTypeface(context));
        menuButton.setOnClickListener(createMenuClickListener());

        setupViewPager();
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Code 101 gets the camera message and anything else the photo message. RE-TRY asks again for
     * the matching permission with the same code, so the answer returns to
     * onRequestPermissionsResult.
     */
    private void showPermissionDeniedDialog(final int code) {
        String msg;
        if (code == 101) {
            msg = "Without this permission the app is unable to open camera";
        } else {
            msg = "Without this permission the app is unable to access photo";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Permission Denied")
                .setInverseBackgroundForced(true)
                .setMessage(msg)
                .setPositiveButton("RE-TRY", (dialog, which) -> {
                    dialog.dismiss();
                    AppUtils.requestPermission(context,
                            code == 101 ?
                                    Manifest.permission.CAMERA :
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE, code);
                });
        builder.show();
    }

    /**
     * Page index that onStart selects; CFTPFinalViewActivity sets it to 1 and the exit dialog
     * resets it to 0.
     */
    public static int startTab;

    class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Parallel lists: addFragment appends to both, so a position indexes the same page in
         * each.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    private void setupViewPager() {
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        myCreationFragment = new MyCreationFragment();
        // Adding order fixes the indices: 0 is Select Frame and 1 is My Creation, the values
        // startTab uses.
        pagerAdapter.addFragment(new SelectFrameFragment(), "Select Frame");
        pagerAdapter.addFragment(myCreationFragment, "My Creation");
        viewPager.setAdapter(pagerAdapter);
    }

    private View.OnClickListener createMenuClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == menuButton) {
                    showMenu();
                }
            }
        };
    }

    private void showMenu() {
        PopupMenu menu = new PopupMenu(context, menuButton);
        menu.getMenu().add("Share App");
        menu.getMenu().add("Rate App");
        menu.getMenu().add("Privacy Policy");
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Items are matched by title text, and every branch returns false.
                if (item.getTitle().equals("Share App")) {
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
                    share.setType("text/plain");
                    startActivity(share);
                } else if (item.getTitle().equals("Rate App")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                } else if (item.getTitle().equals("Privacy Policy")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy-policy.example")));
                } else {
                    return false;
                }
                return false;
            }
        });
        menu.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // A gallery pick returns its image URI in data; the path is what the crop screen
            // receives as "img".
            if (requestCode == 55) {
                Intent intent = new Intent(context, CFTPCropImageActivity.class);
                intent.putExtra("img", AppUtils.getPathFromUri(context, data.getData()));
                startActivity(intent);
            } else if (requestCode == 56) {
                Intent intent = new Intent(context, CFTPCropImageActivity.class);
                intent.putExtra("img", AppUtils.getPathFromUri(context, cameraImageUri));
                startActivity(intent);
            }
        } else if (requestCode == 56 && cameraImageUri != null) {
            // No photo was taken, so the empty entry made for the camera goes.
            getContentResolver().delete(cameraImageUri, null, null);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept for a screen recreated while the camera is in front.
        outState.putParcelable("cameraImageUri", cameraImageUri);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 101: camera, 102: gallery
        if (requestCode == 101 || requestCode == 102 || requestCode == MyCreationFragment.STORAGE_PERMISSION_REQUEST) {
            // Any denied permission is recorded for the dialogs below. permissionGranted ends up
            // holding the last result in the array. With an empty array it keeps its earlier value
            // and no dialog is shown.
            boolean shouldShowPermission = false;
            String permission = "";
            for (int index = 0; index < grantResults.length; index++) {
                permissionGranted = grantResults[index] == PackageManager.PERMISSION_GRANTED;
                if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                    shouldShowPermission = true;
                    permission = permissions[index];
                }
            }
            if (shouldShowPermission) {
                // After a denial, a false rationale means the system will not ask again, so the
                // user is sent to the settings dialog instead.
                if (!shouldShowRequestPermissionRationale(permission)) {
                    AppUtils.showSettingsDialog(context);
                } else {
                    showPermissionDeniedDialog(requestCode);
                }
            }
            if (permissionGranted) {
                if (requestCode == 101) {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    ContentValues values = new ContentValues();
                    // Inserting a media store row creates the URI the camera writes into;
                    // onActivityResult deletes that row when no photo is taken.
                    values.put(MediaStore.Images.Media.TITLE, "temp.jpg");
                    cameraImageUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                    startActivityForResult(cameraIntent, 56);
                } else if (requestCode == MyCreationFragment.STORAGE_PERMISSION_REQUEST){
                    // Runs the fragment's onStart again so it can reload now that storage access
                    // is granted.
                    myCreationFragment.onStart();
                }else{
                    // Only code 102 reaches here, so the gallery picker opens.
                    Intent pickIntent = new Intent(Intent.ACTION_PICK);
                    pickIntent.setType("image/*");
                    startActivityForResult(pickIntent, 55);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Are you sure to close app?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Resets the page so the next opening starts on Select Frame.
                startTab=0;
                 finish();
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState != null) {
            cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        }
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs each time the screen becomes visible, so returning from the final view lands on the
        // page it chose.
        viewPager.setCurrentItem(startTab);
    }
}
