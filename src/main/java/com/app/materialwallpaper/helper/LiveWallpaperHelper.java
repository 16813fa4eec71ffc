package com.app.materialwallpaper.helper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.app.materialwallpaper.R;
import com.app.materialwallpaper.database.prefs.SharedPref;
import com.app.materialwallpaper.service.SetGIFAsWallpaperService;
import com.app.materialwallpaper.service.SetMp4AsWallpaperService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches an MP4 or GIF into internal storage, records its file name in SharedPref, then opens the
 * system live wallpaper picker for the matching service.
 */
public class LiveWallpaperHelper {

    public static final String TAG = "LiveWallpaperHelper";
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    Activity activity;
    SharedPref sharedPref;

    BottomSheetProgressHelper bottomSheetProgressHelper;

    public LiveWallpaperHelper(Activity activity) {
        this.activity = activity;
        sharedPref = new SharedPref(activity);
        bottomSheetProgressHelper = new BottomSheetProgressHelper(activity);
    }

    public void applyVideoWallpaper(String url, String fileName, boolean isTypeVideo) {

        bottomSheetProgressHelper.showProgressDialog(activity.getString(R.string.msg_loading_live_wallpaper));

        // The work runs on a single background thread. UI and preference updates are posted back
        // to the main thread.
        executorService.execute(() -> {
            // Clean up old files from internal storage
            cleanUpInternalFile(activity, fileName);

            // Execute blocking network/file operations off the main thread
            boolean success = downloadAndCopyWallpaper(activity, url, fileName);

            mainThreadHandler.post(() -> {
                // The file name is saved before the picker is launched, and only when the copy
                // succeeded.
                if (success) {
                    if (isTypeVideo) {
                        sharedPref.saveMp4(fileName);
                    } else {
                        sharedPref.saveGif(fileName);
                    }
                    launchWallpaperChooser(isTypeVideo);
                    bottomSheetProgressHelper.hideProgressDialog();
                } else {
                    bottomSheetProgressHelper.hideProgressDialog();
                    Toast.makeText(activity, activity.getString(R.string.msg_failed_to_download_live_wallpaper), Toast.LENGTH_LONG).show();
                }
            });
        });
    }

    // Deletes the specific file from the app's internal storage.
    private void cleanUpInternalFile(Context context, String fileName) {
        boolean fileDeleted = context.deleteFile(fileName);

        if (fileDeleted) {
            Log.d(TAG, "Old file successfully deleted: " + fileName);
        } else {
            Log.w(TAG, "Failed to delete or old file not found: " + fileName);
        }

    }


    /**
     * Downloads the file from the URL using Glide's blocking API.
     * This method is fully synchronous and must be called from a background thread.
     *
     * @return true on success, false on failure.
     */
    private boolean downloadAndCopyWallpaper(Context context, String urlString, String cacheFileName) {
        try {
            // Download or retrieve the file from Glide's cache using the blocking 'submit()' API.
            // This blocks the current thread until the file is ready.
            File sourceFile = Glide.with(context)
                    .asFile()
                    .load(urlString)
                    .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .get(); // CRITICAL: .get() blocks the thread and throws exceptions

            if (sourceFile != null) {
                // Copy the downloaded cache file to the app's internal storage
                return copyFileToInternal(context, sourceFile, cacheFileName);
            } else {
                return false;
            }
        } catch (ExecutionException | InterruptedException e) {
            // Catch Glide's failures (network, decode errors)
            Log.e(TAG, "Failed to download or copy file via Glide.", e);
            if (e instanceof InterruptedException) {
                // Keeps the interrupt visible to the executor, for example after shutdownNow().
                Thread.currentThread().interrupt(); // Restore interrupted status
            }
            return false;
        }
    }

    /**
     * Copies a downloaded cache file to the app's internal storage.
     *
     * @param context The context.
     * @param sourceFile The file from Cache/External.
     * @param destinationFileName Name of Target
     * @return true if files are successfully copied; false otherwise
     */
    private boolean copyFileToInternal(Context context, File sourceFile, String destinationFileName) {
        // getFilesDir() is the same directory that deleteFile() cleaned earlier. FileOutputStream
        // truncates any file still there.
        File  destinationFile = new File(context.getFilesDir(), destinationFileName);
        try (FileChannel inChannel = new FileInputStream(sourceFile).getChannel();
             FileChannel outChannel = new FileOutputStream(destinationFile).getChannel()) {
            outChannel.transferFrom(inChannel, 0, inChannel.size());
            Log.d(TAG, "File successfully copied to Internal Storage.");
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Error while copying file: " + e.getMessage());
            return false;
        }
    }

    /* Resets the system wallpaper to the default system wallpaper and launches the Android wallpaper chooser. */
    private void launchWallpaperChooser(boolean isTypeVideo) {
        // clear() resets the current wallpaper before the picker opens. An IOException from it is
        // only logged, and the picker is still launched.
        try {
            try {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
                wallpaperManager.clear();
            } catch (IOException e) {
                Log.e(TAG, "Error resetting wallpaper to system default: " + e.getMessage());
            }

            Intent livePickerIntent = getLivePickerIntent(isTypeVideo);
            activity.startActivity(livePickerIntent);
        } catch (Exception e) {
            // Reached when the picker cannot be started, such as when no activity handles the
            // intent. The user gets an "unsupported device" toast.
            Log.e(TAG, "Failed to launch wallpaper chooser: " + e.getMessage());
            Toast.makeText(activity, activity.getString(R.string.msg_unsupported_devices), Toast.LENGTH_LONG).show();
        }
    }

    private Intent getLivePickerIntent(boolean isTypeVideo) {
        // Preselects this app's own service: the MP4 one for video, otherwise the GIF one.
        Intent livePickerIntent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        livePickerIntent.putExtra(
                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                isTypeVideo
                        ? new ComponentName(activity.getPackageName(), SetMp4AsWallpaperService.class.getName()) :
                        new ComponentName(activity.getPackageName(), SetGIFAsWallpaperService.class.getName()));
        return livePickerIntent;
    }


    public void shutdownExecutorService() {
        // shutdownNow() interrupts a running Glide get(). That surfaces as an
        // InterruptedException, which is caught and returns false.
        executorService.shutdownNow();
    }

}
