/*
 * Tests WallpaperWorker and AutoChangeWallpaperHelper. The worker reads the collection from the
 * DAO and the index from the shared preferences, and sets the image at that index on the screen
 * given in its input data. It then advances the index, wrapping it, and stores the run time. The
 * run helper enqueues one request and waits until it finishes or is back in ENQUEUED after an
 * attempt, which is how a retry shows. The helper tests check that a new start replaces the
 * repeating work, and check the status text.
 */
package com.app.materialwallpaper.util;

import static com.app.materialwallpaper.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.app.materialwallpaper.TestSupport;
import com.app.materialwallpaper.database.dao.AppDatabase;
import com.app.materialwallpaper.database.dao.DAO;
import com.app.materialwallpaper.helper.AutoChangeWallpaperHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WallpaperWorkerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the preferences file the worker and helper use, so tests can seed the index and read
     * the index, timestamp and stored interval.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("WallpaperAppPrefs", 0);
    private DAO db;

    @Before
    public void setUp() {
        db = AppDatabase.getDb(app).get();
        db.deleteAllCollection();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetWorkManager();
    }

    /**
     * A retried request does not finish but returns to ENQUEUED with its attempt count raised, so
     * that state also ends the wait. A failed lookup is rethrown as AssertionError to fail the
     * test at once.
     */
    private WorkInfo run(int target) throws Exception {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(WallpaperWorker.class)
                .setInputData(new Data.Builder().putInt(AutoChangeWallpaperHelper.KEY_TARGET_SCREEN, target).build())
                .build();
        WorkManager workManager = WorkManager.getInstance(app);
        workManager.enqueue(request);
        waitFor(() -> {
            try {
                WorkInfo info = workManager.getWorkInfoById(request.getId()).get();
                return info.getState().isFinished() || (info.getState() == WorkInfo.State.ENQUEUED && info.getRunAttemptCount() > 0);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return workManager.getWorkInfoById(request.getId()).get();
    }

    @Test
    public void runSetsTheWallpaperAtTheIndexAndWrapsTheIndex() throws Exception {
        db.addCollection(1, "1", "Ocean", "Nature", "http://localhost:8787/upload/ocean.jpg");
        db.addCollection(2, "2", "Forest", "Nature", "http://localhost:8787/upload/forest.jpg");
        // With two rows and index 1, the run sets the second row's image and stores (1 + 1) mod 2
        // = 0.
        prefs.edit().putInt("current_wallpaper_index", 1).commit();

        assertEquals(WorkInfo.State.SUCCEEDED, run(WallpaperManager.FLAG_LOCK).getState());
        int pixel = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_LOCK).getPixel(5, 5);
        assertTrue(Color.green(pixel) > Color.blue(pixel));
        // The lock flag was requested, so the home screen stays without a bitmap.
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(0, prefs.getInt("current_wallpaper_index", -1));
        assertTrue(prefs.getLong("last_run_timestamp", 0) > 0);

        // a stored index past the end (the list shrank) starts again at the first
        prefs.edit().putInt("current_wallpaper_index", 7).commit();
        // With two rows, index 7 is out of range, so the run uses index 0 and stores 1.
        assertEquals(WorkInfo.State.SUCCEEDED, run(WallpaperManager.FLAG_SYSTEM).getState());
        assertEquals(1, prefs.getInt("current_wallpaper_index", -1));
    }

    @Test
    public void fewerThanTwoFailsAndAnImageThatCannotLoadRetries() throws Exception {
        db.addCollection(1, "1", "Ocean", "Nature", "http://localhost:8787/upload/ocean.jpg");
        // A single row must end the work as FAILED, not retried.
        assertEquals(WorkInfo.State.FAILED, run(WallpaperManager.FLAG_SYSTEM).getState());

        db.addCollection(2, "2", "Missing", "Nature", "http://localhost:8787/upload/missing.jpg");
        // Index 1 now points at the image that cannot load. The work must retry once, leaving the
        // index at 1 and no run time stored.
        prefs.edit().putInt("current_wallpaper_index", 1).commit();
        WorkInfo info = run(WallpaperManager.FLAG_SYSTEM);
        assertEquals(WorkInfo.State.ENQUEUED, info.getState());
        assertEquals(1, info.getRunAttemptCount());
        assertEquals(1, prefs.getInt("current_wallpaper_index", -1));
        assertEquals(0, prefs.getLong("last_run_timestamp", 0));
    }

    @Test
    public void startAgainAppliesTheNewIntervalAndScreen() throws Exception {
        // The second start, with a new interval and screen, must replace the first under the same
        // unique name.
        AutoChangeWallpaperHelper.startImmediatelyAndRepeat(app, 15, WallpaperManager.FLAG_SYSTEM);
        AutoChangeWallpaperHelper.startImmediatelyAndRepeat(app, 60, WallpaperManager.FLAG_LOCK);
        WorkInfo periodic = null;
        // The loop keeps the last ENQUEUED entry under the unique name as the repeating request to
        // inspect.
        for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosForUniqueWork("repeating_wallpaper_change").get()) {
            if (info.getState() == WorkInfo.State.ENQUEUED) periodic = info;
        }
        String id = periodic.getId().toString();
        // The work database read blocks, so it runs on its own thread and the test waits for its
        // result.
        WorkSpec spec = Executors.newSingleThreadExecutor().submit(() ->
                WorkManagerImpl.getInstance(app).getWorkDatabase().workSpecDao().getWorkSpec(id)).get();
        // The stored spec must carry the second call's 60 minutes and lock flag, not the first
        // call's values.
        assertEquals(TimeUnit.MINUTES.toMillis(60), spec.intervalDuration);
        assertEquals(WallpaperManager.FLAG_LOCK, spec.input.getInt(AutoChangeWallpaperHelper.KEY_TARGET_SCREEN, 0));
    }

    @Test
    public void statusTextShowsTheClampedIntervalAndTheRunTimes() {
        // A null list and an empty list must both read as inactive with the default 15 minutes.
        assertEquals("Status: Inactive\n\nInterval: 15 Minutes", AutoChangeWallpaperHelper.getCurrentStatusDescription(app, null));
        assertEquals("Status: Inactive\n\nInterval: 15 Minutes", AutoChangeWallpaperHelper.getCurrentStatusDescription(app, Collections.emptyList()));

        // A 5-minute request is stored as 15, the shortest repeat interval WorkManager allows.
        AutoChangeWallpaperHelper.startImmediatelyAndRepeat(app, 5, WallpaperManager.FLAG_SYSTEM);
        assertEquals(15, prefs.getLong(AutoChangeWallpaperHelper.KEY_SCHEDULED_INTERVAL, 0));
        // The status text takes the interval and last run from preferences, so overriding them
        // here must make it show 60 minutes and a last-run time.
        prefs.edit().putLong(AutoChangeWallpaperHelper.KEY_SCHEDULED_INTERVAL, 60).putLong("last_run_timestamp", 1000).commit();
        // A single ENQUEUED work entry carrying the rotation tag is enough for the status to read
        // as active.
        String status = AutoChangeWallpaperHelper.getCurrentStatusDescription(app, Collections.singletonList(
                new WorkInfo(java.util.UUID.randomUUID(), WorkInfo.State.ENQUEUED, Data.EMPTY,
                        Collections.singletonList("wallpaper_rotation_work"), Data.EMPTY, 0)));
        assertTrue(status, status.startsWith("Status: Active\n\nInterval: 60 Minutes\n\nTime Last: "));
        assertTrue(status, status.contains("Time Next (Est): "));
    }
}
