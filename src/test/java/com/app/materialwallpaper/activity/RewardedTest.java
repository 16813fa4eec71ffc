/*
 * Tests the rewarded-ad unlock on the wallpaper detail screen. setUp resets the file provider and
 * registers a content provider under the "media" authority so that downloads have somewhere to go.
 * It then clears the rewarded table and seeds one wallpaper with id "3" before building the detail
 * screen. Each test opens the locked dialog from a button and takes the ad, later or failed-ad
 * path. Each checks whether id "3" ends up recorded as rewarded.
 */
package com.app.materialwallpaper.activity;

import static com.app.materialwallpaper.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.app.materialwallpaper.MediaStoreStandIn;
import com.app.materialwallpaper.R;
import com.app.materialwallpaper.TestSupport;
import com.app.materialwallpaper.database.dao.AppDatabase;
import com.app.materialwallpaper.model.Wallpaper;
import com.app.materialwallpaper.util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RewardedTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityWallpaperDetail detail;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetFileProvider();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        AppDatabase.getDb(app).get().deleteAllRewarded();
        // Id "3" is the key the tests pass to getRewarded to see whether this wallpaper was
        // unlocked.
        Constant.wallpapers = new ArrayList<>(Collections.singletonList(new Wallpaper(0, "3", "Sunset", "sunset.png", "sunset.png", "",
                "upload", "0", "0", "", 5, 0, "no", "orange,sky", "2", "Sky", "", 1)));
        Constant.position = 0;
        detail = Robolectric.buildActivity(ActivityWallpaperDetail.class).setup().get();
    }

    @Test
    public void lockedDownloadRunsAfterTheAdAndUnlocksTheWallpaper() {
        // For this wallpaper, download opens the dialog offering the ad instead of downloading at
        // once.
        detail.findViewById(R.id.btn_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_watch_ad).performClick();
        AlertDialog ad = (AlertDialog) ShadowDialog.getLatestDialog();
        // The ad's own AlertDialog must be confirmed with its positive button before the download
        // runs.
        ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> app.getString(R.string.msg_download_success).equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(AppDatabase.getDb(app).get().getRewarded("3"));
        // After the download the wallpaper is stored as rewarded, and the static flag is back to
        // false for the next locked action.
        assertFalse(Constant.isRewarded);

        // Once unlocked, share starts without the ad dialog. The started intent wraps the send
        // intent in EXTRA_INTENT, as a chooser intent does.
        detail.findViewById(R.id.btn_share).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }

    @Test
    public void laterOnlyCloses() {
        detail.findViewById(R.id.btn_apply).performClick();
        // Later must only dismiss the sheet, leaving nothing recorded in the rewarded table.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_later).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AppDatabase.getDb(app).get().getRewarded("3"));
    }

    @Test
    public void failedAdShowsTheErrorInASnackbar() {
        // With this ads preference turned off, watching the ad ends in the error snackbar checked
        // below.
        app.getSharedPreferences("ads_setting", 0).edit().putBoolean("rewarded_post_details", false).commit();
        detail.findViewById(R.id.btn_apply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_watch_ad).performClick();
        // The snackbar view is attached asynchronously, so the test waits for it to exist before
        // reading its text.
        waitFor(() -> detail.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals(app.getString(R.string.msg_rewarded_error),
                ((TextView) detail.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(AppDatabase.getDb(app).get().getRewarded("3"));
    }
}
