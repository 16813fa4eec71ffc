/*
 * Tests the crop flow from the wallpaper detail screen to the image it sets, under Robolectric.
 * The first test takes the apply sheet's crop button, checks the image URL passed in the intent,
 * builds the crop screen from that same intent, picks an area and sets it on the lock screen. The
 * other tests cover an image that fails to load and a screen closed while the set is under way.
 * The timing checks under four seconds show that no progress wait ran out in full.
 */
package com.app.materialwallpaper.activity;

import static com.app.materialwallpaper.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.app.materialwallpaper.R;
import com.app.materialwallpaper.model.Wallpaper;
import com.app.materialwallpaper.util.Constant;
import com.canhub.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CropTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void cropFromTheSheetSetsTheChosenAreaOnTheChosenScreen() {
        // The detail screen reads these static fields when it is built, so they must be set before
        // buildActivity.
        Constant.wallpapers = new ArrayList<>(Collections.singletonList(new Wallpaper(0, "2", "Forest", "forest.jpg", "forest.jpg", "",
                "upload", "360 x 640", "4.2 KB", "image/jpeg", 1, 1, "no", "green", "1", "Nature", "", 0)));
        Constant.position = 0;
        ActivityWallpaperDetail detail = Robolectric.buildActivity(ActivityWallpaperDetail.class).setup().get();
        detail.findViewById(R.id.btn_apply).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_set_crop).performClick();
        // getNextStartedActivity removes the intent from the queue. It is kept so that the crop
        // screen can be built with exactly what the detail screen sent.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals("http://localhost:8787/upload/forest.jpg", intent.getStringExtra("image_url"));

        ActivityCropWallpaper crop = Robolectric.buildActivity(ActivityCropWallpaper.class, intent).setup().get();
        // The crop buttons appear only once the image has loaded, so the rectangle is not set
        // before then.
        waitFor(() -> crop.findViewById(R.id.lyt_crop_buttons).getVisibility() == View.VISIBLE);
        CropImageView cropImageView = crop.findViewById(R.id.crop_image_view);
        // The rectangle spans 240 − 40 = 200 by 400 − 100 = 300 pixels, which are exactly the
        // width and height asserted below, so the area is set without scaling.
        cropImageView.setCropRect(new Rect(40, 100, 240, 400));
        long start = System.currentTimeMillis();
        crop.findViewById(R.id.btn_crop_lock).performClick();

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(app);
        waitFor(() -> shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_LOCK) != null);
        // the progress climbs at once: no wait runs out its five seconds
        assertTrue(System.currentTimeMillis() - start < 4000);
        Bitmap wallpaper = shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_LOCK);
        assertEquals(200, wallpaper.getWidth());
        assertEquals(300, wallpaper.getHeight());
        // Only the lock target was chosen, so the home screen must have no bitmap.
        assertNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void imageThatCannotLoadIsReportedAndNothingIsSet() {
        ActivityCropWallpaper crop = Robolectric.buildActivity(ActivityCropWallpaper.class,
                new Intent(app, ActivityCropWallpaper.class).putExtra("image_url", "http://localhost:8787/upload/missing.jpg")).setup().get();
        // A missing file must show the error text and a toast, and must keep the crop buttons
        // hidden so nothing can be set.
        waitFor(() -> crop.findViewById(R.id.txt_crop_error).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.msg_crop_no_image), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, crop.findViewById(R.id.lyt_crop_buttons).getVisibility());
    }

    @Test
    public void closingTheScreenWhileTheDialogUpdatesNeitherCrashesNorKeepsTheWorkerWaiting() {
        ActivityController<ActivityCropWallpaper> controller = Robolectric.buildActivity(ActivityCropWallpaper.class,
                new Intent(app, ActivityCropWallpaper.class).putExtra("image_url", "http://localhost:8787/upload/forest.jpg")).setup();
        waitFor(() -> controller.get().findViewById(R.id.lyt_crop_buttons).getVisibility() == View.VISIBLE);
        controller.get().findViewById(R.id.btn_crop_home).performClick();
        // the dialog shows and its first message update is posted, then the screen closes
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The activity is destroyed after its dialog has started updating. idle() then drains the
        // main-thread messages still posted for it, and the test fails if any of them throws.
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // the released worker ends the set it had started without waiting out its progress
        long closed = System.currentTimeMillis();
        // The worker must still finish setting the home screen, within four seconds of the close,
        // instead of waiting for the dialog.
        waitFor(() -> shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
        assertTrue(System.currentTimeMillis() - closed < 4000);
    }
}
