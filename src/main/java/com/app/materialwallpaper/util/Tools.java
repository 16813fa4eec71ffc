/*
 * Static helpers for screens. The theme, navigation bar and toolbar colours all follow
 * SharedPref's dark-theme flag; the rest are string formatting and a download counter that runs in
 * the background and whose result no caller gets back. Network work goes through one single-thread
 * executor, so download updates run one at a time, in the order they were submitted.
 */
package com.app.materialwallpaper.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.app.materialwallpaper.R;
import com.app.materialwallpaper.database.prefs.SharedPref;
import com.google.android.material.appbar.AppBarLayout;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Tools {

    private static final String TAG = "Tools";
    /**
     * One thread shared by every call, so queued requests never run concurrently.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    // Must run before setContentView so the inflated views take the theme.
    public static void getTheme(Activity activity) {
        SharedPref sharedPref = new SharedPref(activity);
        activity.setTheme(sharedPref.getIsDarkTheme() ? R.style.AppDarkTheme : R.style.AppTheme);
    }

    public static void setNavigation(Activity activity) {
        SharedPref sharedPref = new SharedPref(activity);
        // This is the same colour choice as in setupToolbar, so the navigation bar matches the app
        // bar.
        int color = sharedPref.getIsDarkTheme() ? R.color.color_dark_background : R.color.color_light_background;
        activity.getWindow().setNavigationBarColor(ContextCompat.getColor(activity, color));
    }

    public static void setupToolbar(AppCompatActivity activity, AppBarLayout appBarLayout, Toolbar toolbar, String title, boolean backButton) {
        SharedPref sharedPref = new SharedPref(activity);
        int color = sharedPref.getIsDarkTheme() ? R.color.color_dark_background : R.color.color_light_background;
        appBarLayout.setBackgroundColor(ContextCompat.getColor(activity, color));
        // getSupportActionBar returns a bar backed by this toolbar only after this call; the null
        // check covers an activity that ends up with none.
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(backButton);
            actionBar.setTitle(title);
        }
    }

    public static void postDelayed(Runnable runnable, int delayMillis) {
        // Every call posts to the main looper, so the runnable runs on the UI thread whichever
        // thread called.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    /**
     * The file name at the end of the URL: "http://host/upload/a.jpg" gives "a.jpg".
     */
    public static String createName(String url) {
        // A URL with no '/' gives lastIndexOf -1, so the whole string is returned; a trailing '/'
        // gives an empty name.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Short count for display: 999 stays "999", 1250 gives "1.3k", 2100000 gives "2.1M".
     */
    public static String withSuffix(long count) {
        if (count < 1000) return String.valueOf(count);
        // exp is the whole power of 1000. The early return keeps it at 1 or more, so charAt(exp -
        // 1) starts at 'k': 5400000 gives exp 2, then 5.4 and 'M'.
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format(Locale.US, "%.1f%c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
    }

    /**
     * Raises the wallpaper's download count on the server, off the main thread.
     */
    public static void updateDownload(Context context, String imageId) {
        // The base URL is read on the calling thread, so the queued task holds only strings.
        String baseUrl = new SharedPref(context).getBaseUrl();
        executor.execute(() -> {
            HttpURLConnection connection = null;
            try {
                // The id is URL-encoded to keep reserved characters inside the query value.
                // Nothing is sent until getResponseCode opens the connection.
                connection = (HttpURLConnection) new URL(baseUrl + "/api/download?image_id=" + URLEncoder.encode(imageId, "UTF-8")).openConnection();
                connection.setRequestMethod("POST");
                Log.d(TAG, "update download: " + connection.getResponseCode());
            } catch (Exception e) {
                // A failure is only logged, so the counter silently misses that download.
                Log.e(TAG, "update download failed: " + e.getMessage());
            } finally {
                // Disconnecting in finally releases the connection whether the request succeeded
                // or threw.
                if (connection != null) connection.disconnect();
            }
        });
    }
}
