/*
 * Drives ActivityWallpaperDetail end to end against the local test server and Robolectric's
 * shadowed services. It covers setting the wallpaper, the chooser paths, collection add and
 * remove, download and share. Each test seeds Constant with one wallpaper before building the
 * activity, clicks the screen's buttons or the apply sheet's, and then waits on the main looper
 * until the background work shows a toast, a started intent, a bitmap or a row. setUp clears the
 * FileProvider cache and the collection table and registers the media provider; tearDown shuts
 * Glide down after each test.
 */
package com.app.materialwallpaper.activity;

import static com.app.materialwallpaper.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.app.materialwallpaper.MediaStoreStandIn;
import com.app.materialwallpaper.R;
import com.app.materialwallpaper.TestSupport;
import com.app.materialwallpaper.database.dao.AppDatabase;
import com.app.materialwallpaper.model.Wallpaper;
import com.app.materialwallpaper.util.Constant;
import com.app.materialwallpaper.util.Material3ProgressDialog;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ApplyTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * OCEAN is the file on disk that the server returns for ocean.jpg; downloaded and shared
     * copies are compared with its length.
     */
    private static final File OCEAN = new File("stubs/data/upload/ocean.jpg");

    @Before
    public void setUp() throws Exception {
        TestSupport.resetFileProvider();
        // The database outlives each test's application, so collection rows from earlier tests are
        // removed here.
        AppDatabase.getDb(app).get().deleteAllCollection();
        // "media" is the MediaStore authority, so the app's MediaStore URIs resolve to this
        // provider.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    private ActivityWallpaperDetail detail(String upload, String mime) {
        // One wallpaper with id "1" and name "Ocean"; the tests vary only the upload name, used
        // for both image fields, and the mime type.
        Constant.wallpapers = new ArrayList<>(Collections.singletonList(new Wallpaper(0, "1", "Ocean", upload, upload, "", "upload",
                "360 x 640", "4.2 KB", mime, 1, 1, "no", "blue", "1", "Nature", "", 0)));
        Constant.position = 0;
        return Robolectric.buildActivity(ActivityWallpaperDetail.class).setup().get();
    }

    /**
     * Opens the apply sheet, then clicks a button in it, which works only because the sheet is the
     * latest dialog shown.
     */
    private void sheet(ActivityWallpaperDetail detail, int button) {
        detail.findViewById(R.id.btn_apply).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private static void waitForToast(String text) {
        // Only the most recent toast is compared, so an earlier toast with the same text does not
        // end the wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void setFromTheSheetPutsTheImageOnTheChosenScreens() {
        ActivityWallpaperDetail detail = detail("ocean.jpg", "image/jpeg");
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(app);
        sheet(detail, R.id.btn_set_home_screen);
        // The bitmap is set off the main thread, so the test waits for it to appear under
        // FLAG_SYSTEM.
        waitFor(() -> shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        waitForToast(app.getString(R.string.wallpaper_set_successfully));
        // The home bitmap keeps the image's full 360-pixel width, and choosing home alone leaves
        // the lock screen empty.
        assertEquals(360, shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        assertNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_LOCK));

        // A second apply on the same activity with both screens chosen must also fill the lock
        // screen.
        sheet(detail, R.id.btn_set_both);
        waitFor(() -> shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_LOCK) != null);
    }

    @Test
    public void flaggedDeviceGetsTheSystemChooserOnAProviderUri() {
        // A manufacturer that the app treats specially routes Set through the system chooser
        // instead of WallpaperManager.
        ShadowBuild.setManufacturer("Xiaomi");
        ActivityWallpaperDetail detail = detail("ocean.jpg", "image/jpeg");
        sheet(detail, R.id.btn_set_home_screen);
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The image is written under the external files directory's images folder and offered
        // through the app's FileProvider URI, wrapped as ATTACH_DATA inside a chooser.
        assertEquals(Uri.parse("content://com.app.materialwallpaper.provider/images/temp_wallpaper.jpg"), attach.getData());
        assertTrue(new File(app.getExternalFilesDir(null), "images/temp_wallpaper.jpg").length() > 0);
        // On this path nothing is set through WallpaperManager.
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    /** A device that refuses the wallpaper: setBitmap returns 0, as it does when setting is not allowed. */
    @Implements(WallpaperManager.class)
    public static class RefusingWallpaperManager extends ShadowWallpaperManager {
        @Implementation
        @Override
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
            return 0;
        }
    }

    @Test
    @Config(shadows = RefusingWallpaperManager.class)
    public void refusedSetFallsBackToTheChooserWhichAloneReports() {
        ActivityWallpaperDetail detail = detail("ocean.jpg", "image/jpeg");
        sheet(detail, R.id.btn_set_home_screen);
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // Idling once more after the chooser appears lets any toast posted later be counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());
        // The refused setBitmap adds no toast of its own: exactly one toast is shown, and it is
        // the success message.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectionAddAndRemoveFromTheSheet() {
        ActivityWallpaperDetail detail = detail("ocean.jpg", "image/jpeg");
        sheet(detail, R.id.btn_add_to_collection);
        // The row exists right after the click, so adding is synchronous; the stored URL is the
        // server's base URL plus the upload path.
        assertEquals("http://localhost:8787/upload/ocean.jpg", AppDatabase.getDb(app).get().getCollection("1").image_url);
        waitFor(() -> detail.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        assertEquals(app.getString(R.string.msg_added_to_collection),
                ((TextView) detail.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        // The snackbar's action opens ActivityCollection.
        detail.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(ActivityCollection.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        detail.findViewById(R.id.btn_apply).performClick();
        // With the row present, reopening the sheet shows the remove label, and the same button
        // then deletes the row.
        assertEquals(app.getString(R.string.txt_collection_remove),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_collection)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_add_to_collection).performClick();
        assertNull(AppDatabase.getDb(app).get().getCollection("1"));
    }

    private static int downloads() throws Exception {
        // Reads the server's download count for the tag "sea", whose first result is this
        // wallpaper; the \A delimiter reads the whole response as one token.
        try (InputStream in = new URL("http://localhost:8787/api/wallpapers?tags=sea").openStream()) {
            return new JSONArray(new Scanner(in).useDelimiter("\\A").next()).getJSONObject(0).getInt("downloads");
        }
    }

    private Cursor saved(String name) {
        // Looks the saved file up in the media provider's table by display name, returning its
        // relative path and its file path.
        return app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"relative_path", "_data"},
                "_display_name=?", new String[]{name}, null);
    }

    @Test
    public void downloadSavesTheServersBytesOnceAndCountsIt() throws Exception {
        // The count is taken first so the check below can demand exactly one more.
        int before = downloads();
        ActivityWallpaperDetail detail = detail("ocean.jpg", "image/jpeg");
        detail.findViewById(R.id.btn_download).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Material3ProgressDialog);
        waitForToast(app.getString(R.string.msg_download_success));
        try (Cursor cursor = saved("ocean.jpg")) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            // The trailing separator comes from the media provider's insert.
            assertEquals("Pictures/Material Wallpaper/", cursor.getString(0));
            assertEquals(OCEAN.length(), new File(cursor.getString(1)).length());
        }
        // The counter is raised on Tools' executor after the save, so the test polls the server
        // until it moves.
        waitFor(() -> {
            try {
                return downloads() == before + 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Saving again from the sheet finds the earlier entry: the already-downloaded toast
        // appears and the row count stays at 1.
        sheet(detail, R.id.btn_set_save);
        waitForToast(app.getString(R.string.msg_already_downloaded));
        assertEquals(1, saved("ocean.jpg").getCount());
    }

    @Test
    public void downloadThatTheServerRefusesLeavesNoEntry() {
        // missing.jpg is not on the server, so the download fails and leaves no row behind.
        detail("missing.jpg", "image/jpeg").findViewById(R.id.btn_download).performClick();
        waitForToast(app.getString(R.string.msg_download_failed));
        assertEquals(0, saved("missing.jpg").getCount());
    }

    @Test
    public void shareSendsTheFetchedFileThroughTheProvider() {
        ActivityWallpaperDetail detail = detail("ocean.jpg", "image/jpeg");
        detail.findViewById(R.id.btn_share).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // The started activity is a chooser wrapping ACTION_SEND in EXTRA_INTENT.
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse("content://com.app.materialwallpaper.provider/share/ocean.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The read grant lets the receiving app open the FileProvider URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The fetched copy sits in the cache's share folder under the URL's file name, with the
        // same byte length as the source.
        assertEquals(OCEAN.length(), new File(app.getCacheDir(), "share/ocean.jpg").length());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
