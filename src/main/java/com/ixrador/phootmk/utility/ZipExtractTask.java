/*
 * An AsyncTask that streams the named asset through zip4j's ZipInputStream with the password. In
 * doInBackground it writes each entry under AppUtils.dataFolder, creating directories as they
 * appear. AppUtils.dataFolder must be set before execute. Once every entry is written,
 * onPostExecute calls the callback on the main thread; the caller uses that to continue past the
 * extraction.
 */
package com.ixrador.phootmk.utility;

import android.app.Activity;
import android.os.AsyncTask;

import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.LocalFileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Extracts a password-protected zip from the assets into AppUtils.dataFolder in the background,
 * then reports on the main thread.
 */
public class ZipExtractTask extends AsyncTask<Void, Void, Void> {

    public interface ZipExtractCallback {
        void onExtracted();
    }

    private final Activity activity;
    private final String assetName;
    private final String password;
    private final ZipExtractCallback callback;

    public ZipExtractTask(Activity activity, String assetName, String password, ZipExtractCallback callback) {
        this.activity = activity;
        this.assetName = assetName;
        this.password = password;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // One 8 KB buffer is reused for every entry.
        byte[] buffer = new byte[8192];
        // try-with-resources closes the zip stream and the asset stream under it, even when an
        // entry fails. The password is passed as a char array, as zip4j expects.
        try (ZipInputStream zip = new ZipInputStream(activity.getAssets().open(assetName), password.toCharArray())) {
            LocalFileHeader header;
            // A cancelled task stops at the next entry and reports nothing.
            while (!isCancelled() && (header = zip.getNextEntry()) != null) {
                // Entry names are paths relative to dataFolder, so nested entries land in matching
                // subfolders.
                File file = new File(AppUtils.dataFolder, header.getFileName());
                if (header.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created here as well, because a file entry can come before
                // its directory entry or have none at all.
                file.getParentFile().mkdirs();
                // FileOutputStream replaces an existing file, so a second extraction overwrites
                // the earlier copy. The inner read loop ends at -1, the end of the current entry,
                // not of the archive.
                try (OutputStream out = new FileOutputStream(file)) {
                    int read;
                    while ((read = zip.read(buffer)) != -1) out.write(buffer, 0, read);
                }
            }
        } catch (IOException e) {
            // An I/O failure or a wrong password becomes an unchecked exception on the background
            // thread, so onPostExecute and the callback are not reached.
            throw new RuntimeException("Could not extract " + assetName, e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // AsyncTask calls this only when the task finishes without being cancelled.
        callback.onExtracted();
    }
}
