/*
 * Shares a remote file. startShare downloads it on a single background thread into a "share"
 * folder under the cache directory. It then posts back to the main thread to wrap the file in a
 * FileProvider content Uri and open a chooser. A failed download or any status other than 200
 * becomes a log line and a toast instead. A repeated file name overwrites the previous copy, and
 * nothing in this class removes the files.
 */
package com.app.materialwallpaper.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.app.materialwallpaper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches the file off the main thread into cache/share/, which the FileProvider serves, and
 * shares it with ACTION_SEND.
 */
public class ShareWallpaperHelper {

    public static final String TAG = "ShareWallpaperHelper";
    /**
     * One thread, so repeated taps queue and run one after another.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    Activity activity;

    public ShareWallpaperHelper(Activity activity) {
        this.activity = activity;
    }

    public void startShare(String url, String fileName, String mimeType) {
        // The path is resolved on the calling thread. mkdirs runs on the worker and does nothing
        // if the folder already exists.
        File folder = new File(activity.getCacheDir(), "share");
        executorService.execute(() -> {
            File file = new File(folder, fileName);
            HttpURLConnection connection = null;
            try {
                folder.mkdirs();
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Only 200 counts as success. Any other final status, such as 404, is thrown into
                // the catch below so the user sees the failure toast.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new Exception("Server returned HTTP " + connection.getResponseCode());
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
                }
                // Posted only after the try-with-resources has closed the output stream, so the
                // file is complete when it is shared.
                mainThreadHandler.post(() -> share(file, mimeType));
            } catch (Exception e) {
                Log.e(TAG, "Failed to fetch the file to share: " + e.getMessage());
                mainThreadHandler.post(() -> Toast.makeText(activity, activity.getString(R.string.msg_share_failed), Toast.LENGTH_LONG).show());
            } finally {
                if (connection != null) connection.disconnect();
            }
        });
    }

    private void share(File file, String mimeType) {
        // The authority must match a FileProvider declared as the package name plus ".provider",
        // and the file must lie in a path that provider exposes; otherwise getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType == null || mimeType.isEmpty() ? "image/*" : mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this flag the receiving app could not open the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_with)));
    }
}
