/*
 * Helpers shared by the Robolectric tests. waitFor alternates short main-looper idles with real
 * sleeps, so work that background threads post back gets run. The reset methods clear static state
 * that survives from one test's application to the next; they act only on later lookups, so they
 * belong before the app uses WorkManager or FileProvider. online fakes a validated network, and
 * item forces a layout so that a view holder exists.
 */
package com.app.materialwallpaper;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the main looper, and waits for the app's background threads, until a condition holds. */
public final class TestSupport {

    public static void waitFor(BooleanSupplier condition) {
        // Each round advances the looper clock by 20 ms and sleeps 10 ms of real time; the 15 s
        // deadline is real time.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked after the idle, so callbacks that background threads posted
            // have already run.
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
        fail("condition not reached in time");
    }

    /** WorkManager keeps its instance in static fields: each test's app starts it anew. */
    public static void resetWorkManager() throws Exception {
        // A delegate set here would be returned in place of the default instance, so it is cleared
        // first.
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
        Field instance = androidx.work.impl.WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        instance.setAccessible(true);
        // With the static instance nulled, the next getInstance builds a new WorkManager for the
        // current application.
        instance.set(null, null);
        // the constraint trackers too, or they keep the network state of an earlier test
        androidx.work.impl.constraints.trackers.Trackers.setInstance(null);
    }

    /** FileProvider keeps the paths of the first test's app in a static cache: each test's app reads its own. */
    public static void resetFileProvider() throws Exception {
        // The cache is keyed by authority; clearing it makes the next lookup read the current
        // application's provider paths.
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** The device is online: WorkManager's network constraint asks for a validated network. */
    public static void online(Context context) {
        ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
        // Both capabilities are set because WorkManager's network constraint wants a validated
        // connection, not just internet.
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.getActiveNetwork(), capabilities);
    }

    /** Lays the list out and returns the item view at the position. */
    public static View item(RecyclerView recyclerView, int position) {
        // A 1080 × 4000 exact size leaves room for several rows. A position outside the laid-out
        // area has no holder, and the dereference below then throws.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1080, 4000);
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }
}
