/*
 * Fetches one URL into a file path fixed at construction on a background thread, then hands the
 * result to a callback on the main thread. The two steps meet only through the returned File,
 * where null stands for a failed download.
 */
package com.peltedor.util;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Downloads execute's url to the given path off the main thread, then hands the file to the
 * callback on the main thread. A failed download calls nothing.
 */
public class DownloadFileAsync extends AsyncTask<String, Void, File> {
    private static final String TAG = "DownloadFileAsync";

    public interface PostDownload {
        void downloadDone(File file) throws IOException;
    }

    private final String path;
    private final PostDownload callback;

    public DownloadFileAsync(String path, PostDownload callback) {
        this.path = path;
        this.callback = callback;
    }

    @Override
    protected File doInBackground(String... urls) {
        File file = new File(path);
        // Only the first URL passed to execute is read.
        try (InputStream in = new URL(urls[0]).openStream()) {
            // REPLACE_EXISTING lets a later download overwrite the file; without it, an existing
            // file would throw and be logged as a failed download.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return file;
        } catch (IOException e) {
            Log.e(TAG, "download failed: " + urls[0], e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            return;
        }
        try {
            callback.downloadDone(file);
        } catch (IOException | UncheckedIOException e) {
            Log.e(TAG, "downloaded file could not be used: " + file, e);
        }
    }
}
