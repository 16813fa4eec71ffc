package com.app.materialwallpaper.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.app.materialwallpaper.R;
import com.app.materialwallpaper.callback.DownloadCallback;
import com.app.materialwallpaper.util.Constant;
import com.app.materialwallpaper.util.Material3ProgressDialog;
import com.app.materialwallpaper.util.Tools;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Helper class to handle file downloads using the MediaStore API.
 * Files are saved to the public Pictures/app name directory.
 */
public class DownloadWallpaperHelper {

    public static final String TAG = "DownloadWallpaperHelper";

    // Callback interface to notify the calling UI component
    private DownloadCallback downloadCallback;

    // Executor service for running blocking IO operations on a background thread
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    Activity activity;

    public DownloadWallpaperHelper(Activity activity) {
        this.activity = activity;
        this.downloadCallback = new MyProgressDialogCallback(activity);

    }

    /**
     * Public entry point to start the asynchronous download and save process.
     * @param urlStr The URL of the file to download.
     * @param fileName The desired name of the file.
     * @param mimeTypeStr The MIME type (e.g., "image/jpeg", "application/octet-stream").
     */
    public void startDownload(String urlStr, String fileName, String mimeTypeStr) {

        // Determine the proper MIME type for the URI/MediaStore if it was provided generically
        String finalMimeType;
        // Order matters: a generic "octet-stream" type is treated as MP4 video before the image
        // checks run, and anything unmatched becomes JPEG. mimeTypeStr must be non-null, or
        // contains() throws here.
        if (mimeTypeStr.contains("octet-stream") || mimeTypeStr.contains("mp4")) {
            finalMimeType = "video/mp4";
        } else if (mimeTypeStr.contains("gif")) {
            finalMimeType = "image/gif";
        } else if (mimeTypeStr.contains("png")) {
            finalMimeType = "image/png";
        } else {
            // Default to JPEG
            finalMimeType = "image/jpeg";
        }

        // --- START OF EXISTENCE CHECK ---
        if (isFileAlreadyDownloaded(activity, fileName, finalMimeType)) {
            // File found! Do not download. Notify the user (must be on the main thread)
            mainThreadHandler.post(() -> {
                Toast.makeText(activity, activity.getString(R.string.msg_already_downloaded), Toast.LENGTH_LONG).show();
                Log.d(TAG, fileName + " is already present in public storage. Skipping download.");
            });
            return; // Exit the method.
        }

        // This runs on the caller's thread before the background work starts. The first progress
        // update creates the dialog, so it shows at 0% before any bytes arrive.
        downloadCallback.onProgressUpdate(0);

        // The executor has one thread, so repeated downloads queue up and run one at a time in
        // submission order.
        executorService.execute(() ->
                        downloadAndSaveToPublicStorage(
                                activity, urlStr, fileName,
                                finalMimeType,
                                downloadCallback));
    }

    /**
     * Runs synchronously on the caller's thread, before anything is queued. Any query error
     * returns false, so the download goes ahead instead of being skipped.
     */
    private boolean isFileAlreadyDownloaded(Context context, String fileName, String mimeType) {
        ContentResolver resolver = context.getContentResolver();
        String appName = activity.getString(R.string.app_name);

        // Determine the external URI based on the MIME type (image or video)
        Uri collection;
        if (mimeType.startsWith("video")) {
            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        // Use a query that works across all API levels (DATA column for < 29, RELATIVE_PATH for >= 29)
        String relativePath = Environment.DIRECTORY_PICTURES + File.separator + appName;
        String selection;
        String[] selectionArgs;
        String[] projection = { MediaStore.MediaColumns._ID };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // API Level 29+
            // Use RELATIVE_PATH and DISPLAY_NAME
            selection = MediaStore.MediaColumns.DISPLAY_NAME + "=? AND " +
                    MediaStore.MediaColumns.RELATIVE_PATH + "=?";
            // The compared path ends with a separator (for example Pictures/AppName/), while the
            // insert below writes it without one. Matching relies on MediaStore storing
            // RELATIVE_PATH with a trailing separator.
            selectionArgs = new String[]{fileName, relativePath + File.separator};
        } else {
            // Use DATA (absolute file path is deprecated, but necessary for API < 29 check)
            File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File appDir = new File(picturesDir, appName);
            File targetFile = new File(appDir, fileName);

            // The absolute path is built the same way as the DATA value at insert time
            // (Pictures/appName/fileName). The two must stay in step, or existing files will not
            // be found.
            selection = MediaStore.MediaColumns.DATA + "=?";
            selectionArgs = new String[]{targetFile.getAbsolutePath()};
        }

        boolean exists = false;

        // Perform a synchronous query (Cursor must be closed immediately)
        try (Cursor cursor = resolver.query(collection, projection, selection, selectionArgs, null)) {
            // A null cursor counts as "not found".
            if (cursor != null && cursor.getCount() > 0) {
                // The file was found, meaning it exists in Pictures/app name
                exists = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking file existence: " + e.getMessage());
            // Assume file does not exist on error and allow the download attempt
            exists = false;
        }

        return exists;
    }


    /**
     * Runs on a background thread to perform the HTTP download and save using MediaStore.
     */
    private void downloadAndSaveToPublicStorage(Context context, String urlStr, String fileName, String mimeType, DownloadCallback callback) {
        URL url;
        HttpURLConnection urlConnection = null;
        Uri mediaUri = null;

        try {
            ContentResolver resolver = context.getContentResolver();
            Uri collection;

            // 1. Determine the external URI collection based on the media type
            if (mimeType.startsWith("video")) {
                collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else {
                // Default to images for jpeg, png, gif
                collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }

            // 2. Create ContentValues to define the file metadata
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

            String appName = activity.getString(R.string.app_name);

            // Use Environment.DIRECTORY_PICTURES for wallpapers and save in Pictures/appName
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // API 29+ (Scoped Storage)
                contentValues.put(
                        MediaStore.MediaColumns.RELATIVE_PATH,
                        Environment.DIRECTORY_PICTURES + File.separator + appName);
            } else {
                // API < 29 (MediaStore DATA field for legacy access to public root)
                @SuppressWarnings("deprecation") File picturesDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);
                File appDir = new File(picturesDir, appName);
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }
                File finalFile = new File(appDir, fileName);

                contentValues.put(MediaStore.MediaColumns.DATA, finalFile.getAbsolutePath());
            }

            // 3. Create the file entry in MediaStore (this returns the final URI)
            mediaUri = resolver.insert(collection, contentValues);

            // A null insert leaves no entry behind, so there is nothing to delete before reporting
            // the failure.
            if (mediaUri == null) {
                callback.onDownloadFailed("Failed to create new MediaStore URI.");
                return;
            }

            // 4. Open connection to the network file
            url = new URL(urlStr);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();

            // Any status other than 200 is a failure. The entry created above is deleted so no
            // empty file stays in the gallery.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "Server returned HTTP " + urlConnection.getResponseCode());
                resolver.delete(mediaUri, null, null); // Clean up failed entry
                callback.onDownloadFailed("Server returned HTTP " + urlConnection.getResponseCode());
                return;
            }

            // Get content length for progress calculation
            long fileSize = urlConnection.getContentLength();
            // getContentLength() returns -1 when the server sends no length. In that case the
            // check below skips every progress update and the dialog stays at 0% until completion.
            long totalBytesRead = 0;

            // 5. Get the input stream and the MediaStore output stream; both are closed before success is reported
            try (InputStream inputStream = urlConnection.getInputStream();
                 OutputStream outputStream = resolver.openOutputStream(mediaUri)) {

                if (outputStream == null) {
                    resolver.delete(mediaUri, null, null); // Clean up failed entry
                    callback.onDownloadFailed("Failed to open output stream.");
                    return;
                }

                byte[] buffer = new byte[4096];
                int bytesRead;
                int lastProgress = 0;

                // 6. Read from network, write to MediaStore, and update progress
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                    totalBytesRead += bytesRead;

                    if (fileSize > 0) {
                        // Multiply before dividing, in long, to avoid truncating to 0. Example:
                        // 1,048,576 of 4,194,304 bytes gives 104,857,600 / 4,194,304 = 25.
                        int progress = (int) (totalBytesRead * 100 / fileSize);
                        // Only increases are posted, so at most about 100 UI updates are sent,
                        // however small the reads are.
                        if (progress > lastProgress) {
                            callback.onProgressUpdate(progress);
                            lastProgress = progress;
                        }
                    }
                }
            }

            // 7. Finalize and report success
            callback.onDownloadComplete(mediaUri);

        } catch (Exception e) {
            Log.e(TAG, "Error during download or saving: " + e.getMessage(), e);
            // If the process failed and we created a partial entry, try to delete it
            if (mediaUri != null) {
                // mediaUri is non-null only once the insert has succeeded, so only an entry this
                // call created is removed.
                context.getContentResolver().delete(mediaUri, null, null);
            }
            // e.getMessage() may be null; the callback shown here does not use the text.
            callback.onDownloadFailed(e.getMessage());
        } finally {
            // Release the connection
            if (urlConnection != null) {
                // Runs on the early returns as well as on success and failure.
                urlConnection.disconnect();
            }
        }
    }



    /**
     * Download code calls these methods from the executor thread, so every UI change is posted to
     * the main looper. Posts on one handler run in order, so the dialog created by the first
     * progress post exists before a later completion or failure post runs.
     */
    private class MyProgressDialogCallback implements DownloadCallback {
        private Material3ProgressDialog progressDialog;
        private final Activity activity;
        private static final long DISMISS_DELAY_MS = 500L; // Delay before dismissing the dialog

        public MyProgressDialogCallback(Activity activity) {
            this.activity = activity;
        }

        private void initializeDialog(String initialMessage) {
            progressDialog = new Material3ProgressDialog(activity, initialMessage);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        public void onProgressUpdate(int progress) {
            mainThreadHandler.post(() -> {
                String message = activity.getString(R.string.msg_downloading) + " " + progress + "%";
                // The first update creates the dialog with its message already set. Later updates
                // reuse the same dialog.
                if (progressDialog == null) {
                    initializeDialog(message);
                } else {
                    progressDialog.setMessage(message);
                    progressDialog.setProgress(progress);
                }
            });
        }

        @Override
        public void onDownloadComplete(Uri fileUri) {
            mainThreadHandler.post(() -> {
                // Update UI
                if (progressDialog != null) {
                    progressDialog.setMessage(activity.getString(R.string.msg_download_complete));
                    // Forces 100%, because progress is never reported when the content length is
                    // unknown.
                    progressDialog.setProgress(100);
                }
                Toast.makeText(activity, activity.getString(R.string.msg_download_success), Toast.LENGTH_LONG).show();
                // Constant.wallpaperId is read when this post runs, not when the download started.
                Tools.updateDownload(activity, Constant.wallpaperId);
                Log.i(TAG, "File Saved to URI: " + fileUri.toString());

                // Schedule dismissal using the constant delay
                mainThreadHandler.postDelayed(() -> {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null; // Clean up reference
                    }
                }, DISMISS_DELAY_MS);
            });
        }

        @Override
        public void onDownloadFailed(String error) {
            mainThreadHandler.post(() -> {
                // Update UI
                if (progressDialog != null) {
                    progressDialog.setMessage(activity.getString(R.string.msg_download_failed));
                }
                Toast.makeText(activity, activity.getString(R.string.msg_download_failed), Toast.LENGTH_LONG).show();

                // Schedule dismissal using the constant delay
                mainThreadHandler.postDelayed(() -> {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null; // Clean up reference
                    }
                }, DISMISS_DELAY_MS);
            });
        }
    }

}
