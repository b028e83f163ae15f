/*
 * Holds the app-wide static state that the screens read and write, the extraction folder and the
 * 1-based frame choice, plus stateless helpers. The permission helpers check with ContextCompat
 * and ask through ActivityCompat for anything missing. The answer arrives later in the activity's
 * permission callback under the same request code. showSettingsDialog is for a permission the user
 * has to grant by hand. The bitmap helpers either draw a laid-out view into a new bitmap or decode
 * a file at a reduced power-of-two size, so large photos need less memory.
 */
package com.ixrador.phootmk.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shared state (extracted data folder, chosen frame) and small helpers used across the screens.
 */
public class AppUtils {

    /** Folder data.zip is extracted into; CFTPLaunchActivity sets it. */
    public static File dataFolder;
    /** Chosen frame, 1-based. */
    public static int selectedFrame;

    /** Title font: the first file (by name) in assets/Font. */
    public static Typeface getTypeface(Context context) {
        // Sorting makes the chosen font independent of the order in which the asset manager lists
        // files. A failure to list the folder falls back to the system default face instead of
        // throwing.
        try {
            String[] fonts = context.getAssets().list("Font");
            Arrays.sort(fonts);
            return Typeface.createFromAsset(context.getAssets(), "Font/" + fonts[0]);
        } catch (IOException e) {
            return Typeface.DEFAULT;
        }
    }

    /**
     * A single-permission form of checkPermissions with the same return rule and the same request
     * code handling.
     */
    public static boolean checkPermission(Context context, String permission, int requestCode) {
        return checkPermissions(context, new String[]{permission}, requestCode);
    }

    /** True when all are granted; otherwise asks the activity for the missing ones and returns false. */
    public static boolean checkPermissions(Context context, String[] permissions, int requestCode) {
        // Only the ungranted permissions are collected, so the system prompt never asks again for
        // one already held. The context must be an Activity because of the cast below; any other
        // Context throws ClassCastException.
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // A true result means the caller may go ahead now. A false result means the outcome
        // arrives asynchronously, so the caller has to retry from its permission callback.
        if (missing.isEmpty()) return true;
        ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), requestCode);
        return false;
    }

    /**
     * Asks unconditionally, without checking first, so the prompt or callback happens even when
     * the permission is already granted.
     */
    public static void requestPermission(Context context, String permission, int requestCode) {
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
    }

    /** Tells the user to grant the permission in this app's settings screen and offers to open it. */
    public static void showSettingsDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Need Permissions")
                .setMessage("This app needs permission to use this feature. You can grant it in app settings.")
                .setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The "package" scheme with this app's package name opens the details
                        // screen of this app, not the general settings list.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /** File path of a file:// uri, or the MediaStore DATA column of a content:// uri; null if unknown. */
    public static String getPathFromUri(Context context, Uri uri) {
        // Any other scheme, for example http, falls through to null. A file uri returns its path
        // unchanged without checking that the file exists.
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    // A provider without the DATA column gives index -1, and an empty result makes
                    // moveToFirst false. Both fall through to null, while finally still closes the
                    // cursor on every path, including the early return.
                    int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (column >= 0 && cursor.moveToFirst()) return cursor.getString(column);
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * The view must already be laid out; with a width or height of 0, createBitmap throws
     * IllegalArgumentException. Drawing the view onto the canvas captures its whole subtree at its
     * current size.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Decodes the file scaled down by a power of two, keeping it at least reqWidth x reqHeight. */
    public static Bitmap decodeSampledBitmap(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight and allocates no pixels, which is why
        // the real decode needs a second call.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // Doubling continues only while the next step keeps both sides at or above the request.
        // Example: 4000x3000 with a 1000x750 request gives 2000x1500 at 2, then 1000x750 at 4. At
        // 8 the width is 500, below 1000, so 4 is used.
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * The screen's scale factor, 1 at mdpi; callers multiply dp sizes by it to get pixels.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
