/*
 * Home screen with three controls: one opens the frame picker, one asks for storage read and write
 * permission and then opens the saved-images screen, and a menu icon opens a popup with share,
 * rate and privacy-policy entries. All three go through one click handler with a 1000 ms debounce,
 * and popup choices go through onMenuItemClick. Back asks for confirmation before closing the
 * app's screens.
 */
package com.ixrador.phootmk;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.ixrador.phootmk.permission.PermissionDialogFragment;

public class CFTPNewMain_Activity extends AppCompatActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    private void initViews() {
        selectFrameButton = findViewById(R.id.selectframe);
        myCreationButton = findViewById(R.id.mycreation);
        menuButton = findViewById(R.id.listmenu);

        selectFrameButton.setOnClickListener(this);
        myCreationButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
    }

    /**
     * Time of the last accepted click, from elapsedRealtime; all three controls share it, so a tap
     * on any one within 1000 ms of another is ignored.
     */
    private long lastClickTime = 0;

    private void showExitDialog() {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.setMessage("Do you want to exit?");
        alertDlg.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // finishAffinity closes this screen and the screens below it in the task
                        // that share its affinity, and finish then acts on this screen alone.
                        CFTPNewMain_Activity.this.finishAffinity();
                        CFTPNewMain_Activity.this.finish();
                    }});

        alertDlg.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }});
// Showing Alert Message
        alertDlg.create().show();
    }

    /**
     * Replaces the default back behaviour, so back leaves this screen only after the Yes answer.
     */
    public void onBackPressed(){
        showExitDialog();
    }

    @Override
    public void onClick(View view) {
        // e.g. tapping the menu icon 400 ms after the frame picker was opened is dropped.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        switch (view.getId()){
            case R.id.listmenu:
                showPopup(menuButton);
                break;
            case R.id.selectframe:
                startActivity(new Intent(this,CFTPSelectFrame_activity.class));
                break;

            case R.id.mycreation:

                // Results come back through the callback: the saved-images screen opens only once
                // both storage permissions are granted, and a denial only writes a log line.
                new PermissionDialogFragment ()
                        .withPermissions( new String[] { Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                "Please grant read and write external storage permission.",
                                "Grant All the Permission Inside Your App setting.",
                                new PermissionDialogFragment.PermissionCallback() {
                                    @Override
                                    public void onPermissionGranted() {
                                        Intent myCreationActivity = new Intent(CFTPNewMain_Activity.this, CFTPMyCreation.class);
                                        startActivity(myCreationActivity);
                                    }

                                    @Override
                                    public void onPermissionDenied() {
                                        Log.e("MainActivityXXX", "inside of Fail button2");
                                    }
                                })
                        .show(getFragmentManager(), "dialogfragment");

                break;
        }
    }

    private LinearLayout selectFrameButton;
    private LinearLayout myCreationButton;
    private ImageView menuButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main_);
        initViews();
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_invite:
                try{
                    // The share text names the app and points to its store listing by package
                    // name; any exception while starting the chooser is caught so the menu keeps
                    // working.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "Download "+ getApplicationContext().getResources().getString(R.string.app_name)+" application from " +
                            "  - https://play.google.com/store/apps/details?id="+getPackageName();
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                            getApplicationContext().getResources().getString(R.string.app_name));
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share Application"));
                }
                catch(Exception e){

                }

                break;
            case R.id.action_rate:
                // The market: URI asks a store app to open this package's page; if no app handles
                // it, startActivity throws ActivityNotFoundException, which is caught and ignored.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // No app store on this device.
                }
                break;

            case R.id.privacy_policy:
                Intent policyIntent = new Intent(CFTPNewMain_Activity.this, CFTPPrivacyPolicy.class);
                startActivity(policyIntent);
                break;
        }
        return false;
    }


    /**
     * Builds a popup anchored to v; this activity is its listener, so choices reach
     * onMenuItemClick.
     */
    public void showPopup(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        MenuInflater inflater = popup.getMenuInflater();


        popup.setOnMenuItemClickListener(this);
        inflater.inflate(R.menu.menu_items, popup.getMenu());
        popup.show();
    }
}
