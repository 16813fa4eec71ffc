/*
 * Schedules, cancels and reports on automatic wallpaper rotation through WorkManager. Starting
 * rotation queues a repeating job and an immediate one-off job, both running WallpaperWorker with
 * the same tag and the same target-screen input. Stopping cancels them by unique name and by tag.
 * The interval is kept in private SharedPreferences so the status text can later show it, along
 * with a last-run timestamp read from the same preferences. Callers observe the tagged jobs
 * through getWorkInfoLiveData and pass each emitted list to getCurrentStatusDescription or
 * isRotationActive.
 */
package com.app.materialwallpaper.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.app.materialwallpaper.R;
import com.app.materialwallpaper.util.WallpaperWorker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AutoChangeWallpaperHelper {

    private static final String IMMEDIATE_WORK_NAME = "immediate_wallpaper_change";
    private static final String REPEATING_WORK_NAME = "repeating_wallpaper_change";
    private static final String WALLPAPER_WORK_TAG = "wallpaper_rotation_work";
    /**
     * WorkManager does not run periodic work more often than every 15 minutes, so intervals are
     * clamped to this floor both when scheduling and when building the status text.
     */
    private static final long MIN_INTERVAL_MINUTES = 15;
    private static final String PREF_NAME = "WallpaperAppPrefs";
    public static final String KEY_SCHEDULED_INTERVAL = "scheduled_interval_minutes";
    /**
     * This class only reads this key; while it is absent or 0 the status reports that no run has
     * happened yet.
     */
    private static final String KEY_LAST_RUN_TIME = "last_run_timestamp";
    /**
     * Public because the same key names the target-screen value in the worker's input Data.
     */
    public static final String KEY_TARGET_SCREEN = "target_screen_flag";

    /**
     * Enqueues the periodic job with REPLACE, so an existing repeating job gives way to one with
     * the new interval and target screen. The one-off job uses REPLACE too, so each call drops
     * any pending immediate run and queues a fresh one. Both jobs need a connected network before
     * they run.
     */
    public static void startImmediatelyAndRepeat(Context context, long requestedIntervalMinutes, int targetScreen) {

        // Requests below the floor are raised, for example 5 becomes 15, while 30 stays 30.
        long intervalMinutes = Math.max(MIN_INTERVAL_MINUTES, requestedIntervalMinutes);

        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Stores the clamped value, not the requested one, so the status text shows the interval
        // WorkManager actually got; apply() writes in the background.
        prefs.edit().putLong(KEY_SCHEDULED_INTERVAL, intervalMinutes).apply();

        // 1. Constraints
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // 2. Input Data
        Data inputData = new Data.Builder()
                .putInt(KEY_TARGET_SCREEN, targetScreen)
                .build();

        // 3. Periodic Request (The Plan)
        PeriodicWorkRequest periodicRequest = new PeriodicWorkRequest.Builder(
                WallpaperWorker.class, intervalMinutes, TimeUnit.MINUTES)
                .addTag(WALLPAPER_WORK_TAG)
                .setConstraints(constraints)
                .setInputData(inputData)
                .build();

        // Enqueue Periodic Work
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                REPEATING_WORK_NAME,
                ExistingPeriodicWorkPolicy.REPLACE,
                periodicRequest
        );

        // 4. One-Time Request (The Immediate Run)
        OneTimeWorkRequest immediateRequest = new OneTimeWorkRequest.Builder(WallpaperWorker.class)
                .setConstraints(constraints)
                .addTag(WALLPAPER_WORK_TAG)
                .setInputData(inputData)
                .build();

        // Enqueue Immediate Work
        WorkManager.getInstance(context).enqueueUniqueWork(
                IMMEDIATE_WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                immediateRequest
        );

        // Posting to the main looper lets this method be called from a background thread without
        // breaking Toast, which needs a looper thread.
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context, context.getString(R.string.msg_auto_change_wallpaper_started), Toast.LENGTH_SHORT).show()
        );
    }

    /**
     * Cancels all active wallpaper rotation jobs.
     */
    public static void stopWallpaperRotation(Context context) {
        WorkManager.getInstance(context).cancelUniqueWork(REPEATING_WORK_NAME);
        WorkManager.getInstance(context).cancelUniqueWork(IMMEDIATE_WORK_NAME);
        // The tag sweep also catches any job carrying the rotation tag that was queued under
        // another name.
        WorkManager.getInstance(context).cancelAllWorkByTag(WALLPAPER_WORK_TAG);
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context, context.getString(R.string.msg_auto_change_wallpaper_stopped), Toast.LENGTH_SHORT).show()
        );
    }

    /**
     * Returns LiveData for the workers associated with the rotation tag.
     */
    public static LiveData<List<WorkInfo>> getWorkInfoLiveData(Context context) {
        // The list holds every job with the rotation tag, finished ones included, and updates
        // whenever a job's state changes.
        return WorkManager.getInstance(context).getWorkInfosByTagLiveData(WALLPAPER_WORK_TAG);
    }

    /**
     * Builds a readable status text with the interval and the last/next run times.
     */
    public static String getCurrentStatusDescription(Context context, List<WorkInfo> workInfos) {

        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // Falls back to 15 minutes when rotation has never been started.
        long savedIntervalMinutes = prefs.getLong(KEY_SCHEDULED_INTERVAL, MIN_INTERVAL_MINUTES);
        long lastRunTimestamp = prefs.getLong(KEY_LAST_RUN_TIME, 0);

        // Clamped again so a stored value below the floor still shows as 15.
        long intervalMinutes = Math.max(savedIntervalMinutes, MIN_INTERVAL_MINUTES);
        // Example: 30 minutes gives 30 × 60 × 1000 = 1,800,000 ms.
        long intervalMillis = intervalMinutes * 60 * 1000;

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String timeInfo = "";


        if (lastRunTimestamp > 0) {
            String formattedLastRun = sdf.format(new Date(lastRunTimestamp));
            // The next time is only an estimate: last run 10:00:00 plus 30 minutes shows 10:30:00,
            // but WorkManager may start the job later, for instance while it waits for the
            // network.
            long nextRunTime = lastRunTimestamp + intervalMillis;
            String estimatedNextRun = sdf.format(new Date(nextRunTime));

            timeInfo = String.format("\n\n%s \n\n%s","Time Last: " + formattedLastRun,"Time Next (Est): " + estimatedNextRun);
        } else {
            timeInfo = String.format("\n\n%s \n\n%s","Never executed","After first successful run");
        }

        String intervalFormat = String.format("\n\nInterval: %d Minutes", intervalMinutes);

        // With no job info the time lines are left out and only the interval is shown.
        if (workInfos == null || workInfos.isEmpty()) {

            return "Status: Inactive" + intervalFormat;
        }

        // Find the state of the enqueued or running job
        WorkInfo activeJob = null;
        // The first tagged job that is waiting or running is taken, so either the immediate or the
        // periodic job can make the status active.
        for (WorkInfo info : workInfos) {
            if (info.getTags().contains(WALLPAPER_WORK_TAG) &&
                (info.getState() == WorkInfo.State.ENQUEUED || info.getState() == WorkInfo.State.RUNNING)) {
                activeJob = info;
                break;
            }
        }

        if (activeJob == null) {

            return "Status: Inactive" + intervalFormat;
        }

        WorkInfo.State state = activeJob.getState();

        // Waiting and running jobs give the same user text and differ only in the debug log line.
        switch (state) {
            case ENQUEUED:
                Log.d(WALLPAPER_WORK_TAG, "ACTIVE: Waiting for its turn (Scheduled for repetition)" + intervalFormat + timeInfo);
                return "Status: Active" + intervalFormat + timeInfo;
            case RUNNING:
                Log.d(WALLPAPER_WORK_TAG, "ACTIVE: Currently executing wallpaper change" + intervalFormat + timeInfo);
                return "Status: Active" + intervalFormat + timeInfo;
            case SUCCEEDED:

                Log.d(WALLPAPER_WORK_TAG, "ACTIVE: Successfully executed" + intervalFormat + timeInfo);
                return "Status: Active" + intervalFormat + timeInfo;
            case FAILED:
                Log.d(WALLPAPER_WORK_TAG, "INACTIVE: Failed (WorkManager will retry)" + intervalFormat + timeInfo);
                return "Status: Inactive" + intervalFormat + timeInfo;
            case CANCELLED:
                Log.d(WALLPAPER_WORK_TAG, "INACTIVE: Cancelled" + intervalFormat);
                return "Status: Inactive" + intervalFormat;
            default:
                return "Unknown Status: " + state.name() + intervalFormat;
        }
    }

    /**
     * Helper to check if the service is active.
     */
    public static boolean isRotationActive(List<WorkInfo> workInfos) {
        // Unlike the status text, this ignores tags and counts any job in the list that is queued
        // or running.
        if (workInfos == null || workInfos.isEmpty()) {
            return false;
        }
        for (WorkInfo info : workInfos) {

            WorkInfo.State state = info.getState();
            if (state == WorkInfo.State.ENQUEUED || state == WorkInfo.State.RUNNING) {
                return true;
            }
        }

        return false;
    }
}
