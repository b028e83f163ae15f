/*
 * Asks for a set of runtime permissions and reports the result through a callback. withPermissions
 * must be called before the fragment is created, because onCreate reads its fields straight away.
 * onCreate either reports success at once or starts a request. The result either reports success
 * or opens a PermissionDialog. The dialog's grant button asks again, or opens the app's settings
 * screen. Its cancel button reports a denial. The fragment dismisses itself once an outcome is
 * settled.
 */
package com.ixrador.phootmk.permission;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

import com.ixrador.phootmk.b.PermissionDialog;

import java.util.ArrayList;

/**
 * Headless fragment (no window of its own) that asks for a set of permissions and reports the
 * outcome. After a denial it shows PermissionDialog: with the rationale while the system can still
 * ask, otherwise with the settings message, whose grant opens this app's settings screen.
 * The callback is only held in a field, so it does not survive a configuration change.
 */
public class PermissionDialogFragment extends DialogFragment {

    public interface PermissionCallback {
        void onPermissionGranted();
        void onPermissionDenied();
    }

    /**
     * Only one request is ever in flight, so a fixed code is enough.
     */
    private static final int REQUEST_CODE = 1;

    private String[] permissions;
    private String rationale, settingsMessage;
    private PermissionCallback callback;

    /**
     * Stores the arguments as given; the array is read again every time missingPermissions runs.
     */
    public PermissionDialogFragment withPermissions(String[] permissions, String rationale, String settingsMessage, PermissionCallback callback) {
        this.permissions = permissions;
        this.rationale = rationale;
        this.settingsMessage = settingsMessage;
        this.callback = callback;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No dialog window: the messages are PermissionDialogs shown on demand.
        setShowsDialog(false);
        // Only the permissions still missing are requested, so ones that were already granted are
        // not asked for again.
        String[] missing = missingPermissions();
        if (missing.length == 0) {
            callback.onPermissionGranted();
            dismiss();
        } else {
            requestPermissions(missing, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result means the request was interrupted: treated as a denial.
        boolean denied = grantResults.length == 0, canAskAgain = false;
        // canAskAgain becomes true if any denied permission can still show a rationale. For
        // example, with one permission denied for good and another denied once, the rationale is
        // shown.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                canAskAgain |= shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        if (!denied) {
            callback.onPermissionGranted();
            dismiss();
        } else {
            // This runs both after a first denial and after a denied re-request from the dialog,
            // so the dialog can come back again and again until the user cancels.
            showMessage(canAskAgain);
        }
    }

    private void showMessage(final boolean canAskAgain) {
        // Uses the activity as the dialog's context, so the fragment must still be attached here.
        final PermissionDialog dialog = new PermissionDialog(getActivity(), canAskAgain ? rationale : settingsMessage);
        dialog.setListener(new PermissionDialog.PermissionDialogListener() {
            @Override
            public void onGrantClick() {
                dialog.dismiss();
                if (canAskAgain) {
                    // Asks again for what is still missing, so permissions granted in the meantime
                    // are left out.
                    requestPermissions(missingPermissions(), REQUEST_CODE);
                } else {
                    // Opens the system's details screen for this package, where the user can grant
                    // the permission by hand. No callback method is called on this path.
                    getActivity().startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getActivity().getPackageName(), null)));
                    dismiss();
                }
            }

            @Override
            public void onCancelClick() {
                dialog.dismiss();
                // The callback runs before the fragment dismisses itself.
                callback.onPermissionDenied();
                dismiss();
            }
        });
        dialog.show();
    }

    // Before Android 6 every permission is granted at install, so nothing is missing there.
    private String[] missingPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // Returns an empty array when everything is granted, which onCreate treats as success.
        return missing.toArray(new String[0]);
    }
}
