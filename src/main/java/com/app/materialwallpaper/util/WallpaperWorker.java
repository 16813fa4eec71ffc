package com.app.materialwallpaper.util;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.app.materialwallpaper.database.dao.AppDatabase;
import com.app.materialwallpaper.database.dao.DAO;
import com.app.materialwallpaper.helper.AutoChangeWallpaperHelper;
import com.app.materialwallpaper.model.Collection;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Each run sets the wallpaper at the stored index. On success the index advances and wraps to 0
 * after the last entry.
 */
public class WallpaperWorker extends Worker {

    private static final String PREF_NAME = "WallpaperAppPrefs";
    private static final String KEY_CURRENT_INDEX = "current_wallpaper_index";
    private static final String KEY_LAST_RUN_TIME = "last_run_timestamp"; // Last successful run timestamp key
    private static final String TAG = "WallpaperWorker"; // Log tag for debugging

    public WallpaperWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        DAO dao = AppDatabase.getDb(getApplicationContext()).get();
        // Any exception from the database or the index logic ends in retry, not failure.
        try {
            // With fewer than two entries the run ends in a permanent failure, so rotation only
            // proceeds with at least two wallpapers.
            List<Collection> wallpapers = dao.getAllCollection();

            // Check minimum wallpaper requirement
            if (wallpapers == null || wallpapers.size() < 2) {
                // Permanent failure if not enough wallpapers exist
                return Result.failure();
            }

            // Check database integrity
            if (wallpapers == null || wallpapers.isEmpty()) {
                Log.e(TAG, "Database is empty. Cannot change wallpaper.");
                return Result.failure(); // Permanent failure
            }

            SharedPreferences prefs = getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            int currentIndex = prefs.getInt(KEY_CURRENT_INDEX, 0);

            // Ensure the index is valid if the wallpaper list shrank
            if (currentIndex >= wallpapers.size()) {
                // Resets to 0 if the list shrank after the index was saved. A stored 7 with 5
                // entries restarts at 0, not at 7 % 5.
                currentIndex = 0;
            }

            String imageUrlToSet = wallpapers.get(currentIndex).image_url;

            // Input data indicates which screen to target
            int targetScreen = getInputData().getInt(AutoChangeWallpaperHelper.KEY_TARGET_SCREEN, WallpaperManager.FLAG_SYSTEM);

            // The target defaults to FLAG_SYSTEM when no KEY_TARGET_SCREEN input is given.
            // Below API N it is ignored.
            Log.i(TAG, "Attempting to change wallpaper to URL: " + imageUrlToSet + " on target: " + targetScreen);

            // Load bitmap synchronously and set wallpaper
            boolean success = setWallpaperBlocking(getApplicationContext(), imageUrlToSet, targetScreen);

            // The index and timestamp are written only on success, so a retried run tries the same
            // wallpaper again. Next index example: 4 with 5 entries gives (4+1) % 5 = 0.
            if (success) {
                // Prepare Data for Next Run
                int nextIndex = (currentIndex + 1) % wallpapers.size();

                // Save the new index. Use apply() for non-blocking asynchronous write, suitable for background.
                prefs.edit().putInt(KEY_CURRENT_INDEX, nextIndex).apply();

                // Save the current timestamp on successful completion.
                prefs.edit().putLong(KEY_LAST_RUN_TIME, System.currentTimeMillis()).apply();

                Log.i(TAG, "Wallpaper successfully changed. Next index: " + nextIndex);
                return Result.success(); // Successful one-time work completion
            } else {
                Log.e(TAG, "Failed to change wallpaper from URL.");
                // Retry lets WorkManager reschedule with backoff. Too few wallpapers is a
                // permanent failure and is not retried.
                return Result.retry(); // Retry later on failure
            }
        } catch (Exception e) {
            // Retry on any unexpected error
            return Result.retry();
        }
    }

    /**
     * Loads the image from the URL and sets it as the wallpaper.
     * @param context The application context.
     * @param url The image URL.
     * @param targetFlag The WallpaperManager flag (HOME, LOCK, etc.).
     * @return true if successful, false otherwise.
     */
    private boolean setWallpaperBlocking(Context context, String url, int targetFlag) {
        // get() blocks the worker thread until Glide finishes loading. Errors from loading or from
        // setBitmap are caught below and return false.
        FutureTarget<Bitmap> futureTarget = null;
        try {
            // Use Glide to load the URL and get the Bitmap synchronously
            // This must run on a background thread (which it does in doWork)
            futureTarget = Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .submit(); // Submit the request
            Bitmap bitmap = futureTarget.get();  // Blocks until the bitmap is ready or an exception occurs

            if (bitmap != null) {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);

                // The overload with a target flag exists from API 24. Older versions always set
                // the system wallpaper.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // A null visibleCropHint uses the whole image
                    wallpaperManager.setBitmap(bitmap, null, true, targetFlag);
                } else {
                    // Fallback for older APIs (No flags or specific targets)
                    wallpaperManager.setBitmap(bitmap);
                }
                // Reached only when setBitmap returned without throwing. A null bitmap falls
                // through to false.
                return true;
            }
        } catch (ExecutionException e) {
            Log.e(TAG, "ExecutionException: Failed to get Bitmap from Glide.", e);
        } catch (InterruptedException e) {
            Log.e(TAG, "InterruptedException: Thread interrupted while waiting for Glide.", e);
            // Restores the interrupt flag for the caller. The method still returns false, so
            // doWork asks for a retry.
            Thread.currentThread().interrupt(); // Restore the interrupt status
        } catch (Exception e) {
            Log.e(TAG, "General exception while setting wallpaper.", e);
        } finally {
            // Releases the request and its bitmap once the wallpaper has been written
            Glide.with(context).clear(futureTarget);
        }
        return false;
    }
}
