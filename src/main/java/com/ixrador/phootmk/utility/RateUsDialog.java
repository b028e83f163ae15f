/*
 * Shows a dialog from the given layout and binds its three buttons by id. Each handler goes
 * through choice, so first_launch_date_time is written once along with the button's own key. Every
 * button dismisses the dialog. The rate button then tries to open the store page and ignores a
 * device without a matching app. The show call is the last step, after all listeners are attached.
 */
package com.ixrador.phootmk.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

/**
 * Rating dialog of CFTPFinalViewActivity's back. Each button records the choice in the
 * "app_rater1" preferences that onBackPressed reads: any choice sets first_launch_date_time, so
 * the next back leaves the screen unless the rule below asks again.
 * never: never_count 2 (> 1, never asked again); remind me: launch_date_time now (asked again
 * 24 h later); rate now: rate_count 3 (> 2, never asked again) and the store page opens.
 */
public class RateUsDialog {

    /**
     * All three ids must exist in layoutRes; otherwise findViewById returns null and setting the
     * listener throws.
     */
    public static void show(final Activity activity, int layoutRes, int neverId, int remindId, int rateId) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(layoutRes);
        final SharedPreferences preferences = activity.getSharedPreferences("app_rater1", Context.MODE_PRIVATE);

        dialog.findViewById(neverId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value 2 is what keeps the dialog from coming back; it is not a counter that
                // is incremented here.
                choice(preferences).putInt("never_count", 2).apply();
                dialog.dismiss();
            }
        });
        dialog.findViewById(remindId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the moment of the tap, which the 24 h wait is measured from.
                choice(preferences).putLong("launch_date_time", System.currentTimeMillis()).apply();
                dialog.dismiss();
            }
        });
        dialog.findViewById(rateId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is saved before the store is opened, so it holds even when
                // opening fails.
                choice(preferences).putInt("rate_count", 3).apply();
                dialog.dismiss();
                // ActivityNotFoundException is caught, so a device with no app for the market
                // scheme simply closes the dialog without crashing.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    // No app store on this device.
                }
            }
        });
        dialog.show();
    }

    /** An editor with first_launch_date_time set, so onBackPressed leaves its "not asked yet" branch. */
    private static SharedPreferences.Editor choice(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        // Only the first choice ever made stores a time; later choices keep that original value
        // because the key is then non-zero.
        if (preferences.getLong("first_launch_date_time", 0) == 0) {
            editor.putLong("first_launch_date_time", System.currentTimeMillis());
        }
        return editor;
    }
}
