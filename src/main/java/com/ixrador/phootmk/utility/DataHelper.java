/*
 * Keeps one boolean flag in private shared preferences behind static accessors; the preferences
 * object is static, so any constructed instance enables every later static call.
 */
package com.ixrador.phootmk.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers across starts whether data.zip has been extracted. The constructor must run before
 * the static methods are used.
 */
public class DataHelper {

    private static final String KEY_EXTRACTED = "extracted";
    /**
     * Null until the first constructor call, so calling either static method before then throws
     * NullPointerException. Each construction replaces it.
     */
    private static SharedPreferences preferences;

    public DataHelper(Context context) {
        preferences = context.getSharedPreferences("data_helper", Context.MODE_PRIVATE);
    }

    public static boolean isExtracted() {
        return preferences.getBoolean(KEY_EXTRACTED, false);
    }

    public static void setExtracted() {
        // apply writes the change to disk asynchronously, but later reads in this process already
        // see true.
        preferences.edit().putBoolean(KEY_EXTRACTED, true).apply();
    }
}
