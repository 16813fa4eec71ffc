/*
 * Tests live wallpapers. The detail sheet's live button must copy the file into the app files
 * folder, save its name in SharedPref and open the system live wallpaper picker aimed at the GIF
 * or MP4 service. The engine tests then drive each service directly. A proxied SurfaceHolder draws
 * into a bitmap, so tests can check that the GIF engine paints and stops painting when hidden.
 * They also check the MP4 player's source, looping, volume, pause and release.
 */
package com.app.materialwallpaper.service;

import static com.app.materialwallpaper.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.View;

import com.app.materialwallpaper.R;
import com.app.materialwallpaper.activity.ActivityWallpaperDetail;
import com.app.materialwallpaper.database.prefs.SharedPref;
import com.app.materialwallpaper.model.Wallpaper;
import com.app.materialwallpaper.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The file is both the name saved in preferences and the file whose copy is compared by byte
     * length with the source under stubs/data/upload.
     */
    private Intent live(String file, String mime) {
        Constant.wallpapers = new ArrayList<>(Collections.singletonList(new Wallpaper(0, "5", "Live", "rose.gif", file, "",
                "upload", "0", "0", mime, 1, 1, "no", "live", "3", "Live", "", 0)));
        Constant.position = 0;
        ActivityWallpaperDetail detail = Robolectric.buildActivity(ActivityWallpaperDetail.class).setup().get();
        detail.findViewById(R.id.btn_apply).performClick();
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet);
        // For a live item the sheet hides the normal set-wallpaper section, leaving only the live
        // button.
        assertEquals(View.GONE, sheet.findViewById(R.id.lyt_set_wallpaper).getVisibility());
        sheet.findViewById(R.id.btn_set_live).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        // Equal lengths show that the whole file was copied, not just created.
        assertEquals(new File("stubs/data/upload/" + file).length(), new File(app.getFilesDir(), file).length());
        return intent;
    }

    @Test
    public void liveButtonSavesTheGifAndOpensThePickerOnItsService() {
        Intent intent = live("rose.gif", "image/gif");
        assertEquals("rose.gif", new SharedPref(app).getGif());
        assertEquals(new ComponentName(app, SetGIFAsWallpaperService.class), intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void liveButtonSavesTheMp4AndOpensThePickerOnItsService() {
        // The file is an mp4 but its mime is generic, and the MP4 service must still be chosen.
        Intent intent = live("waves.mp4", "application/octet-stream");
        assertEquals("waves.mp4", new SharedPref(app).getMp4());
        assertEquals(new ComponentName(app, SetMp4AsWallpaperService.class), intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    /** A surface that draws into a bitmap. */
    private static SurfaceHolder holder(Bitmap screen) {
        // Every method except lockCanvas returns null. A SurfaceHolder method with a primitive
        // return type would then throw NullPointerException on unboxing, so the engines must call
        // only lockCanvas and methods returning objects or void.
        return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(screen) : null);
    }

    @Test
    public void gifEngineDrawsTheSavedFileUntilHidden() throws Exception {
        Files.copy(new File("stubs/data/upload/rose.gif").toPath(), new File(app.getFilesDir(), "rose.gif").toPath());
        new SharedPref(app).saveGif("rose.gif");
        SetGIFAsWallpaperService.GifEngine engine = (SetGIFAsWallpaperService.GifEngine)
                Robolectric.setupService(SetGIFAsWallpaperService.class).onCreateEngine();
        Bitmap screen = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
        engine.onSurfaceCreated(holder(screen));
        // Becoming visible draws a frame at once, so the centre pixel is checked without advancing
        // the looper.
        engine.onVisibilityChanged(true);
        assertEquals(Color.rgb(0xC2, 0x18, 0x5B), screen.getPixel(30, 50));

        // The screen is wiped white and the engine hidden, then the looper runs for a second. A
        // still-white pixel shows that no further frame was drawn while hidden.
        screen.eraseColor(Color.WHITE);
        engine.onVisibilityChanged(false);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(Color.WHITE, screen.getPixel(30, 50));
        engine.onDestroy();
    }

    @Test
    public void mp4EnginePlaysTheSavedFileLoopingAndSilent() {
        new SharedPref(app).saveMp4("waves.mp4");
        String path = new File(app.getFilesDir(), "waves.mp4").getAbsolutePath();
        // ShadowMediaPlayer needs media info registered for a path before it accepts that source.
        // Here the duration is 1000 ms and the preparation delay is 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        SetMp4AsWallpaperService.VideoEngine engine = (SetMp4AsWallpaperService.VideoEngine)
                Robolectric.setupService(SetMp4AsWallpaperService.class).onCreateEngine();
        // No bitmap is passed, since this test checks only the player's state.
        engine.onSurfaceCreated(holder(null));
        ShadowMediaPlayer player = shadowOf(engine.mediaPlayer);
        assertEquals(DataSource.toDataSource(path), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertTrue(engine.mediaPlayer.isLooping());
        // Zero left volume is how the test sees that playback is silent.
        assertEquals(0f, player.getLeftVolume(), 0f);

        engine.onVisibilityChanged(false);
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        engine.onDestroy();
        // onDestroy must leave the field null, not just stop the player.
        assertNull(engine.mediaPlayer);
    }
}
