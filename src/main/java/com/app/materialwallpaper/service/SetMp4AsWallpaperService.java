/*
 * Each VideoEngine owns at most one MediaPlayer, held in its field: onSurfaceCreated builds and
 * starts it, onVisibilityChanged pauses or resumes it, and onSurfaceDestroyed or onDestroy pass it
 * to release, which nulls the field so that later callbacks find no player.
 */
package com.app.materialwallpaper.service;

import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.app.materialwallpaper.database.prefs.SharedPref;

import java.io.File;

/**
 * Live wallpaper that plays the MP4 whose name SharedPref.getMp4() holds, from the files
 * directory, on the surface through MediaPlayer: looping and silent, paused while hidden.
 */
public class SetMp4AsWallpaperService extends WallpaperService {

    private static final String TAG = "SetMp4AsWallpaper";

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        MediaPlayer mediaPlayer;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setSurface(holder.getSurface());
                // The name stored in SharedPref is resolved against the app's private files
                // directory, so the video must already have been copied there under that name.
                mediaPlayer.setDataSource(new File(getFilesDir(), new SharedPref(SetMp4AsWallpaperService.this).getMp4()).getAbsolutePath());
                mediaPlayer.setLooping(true);
                mediaPlayer.setVolume(0f, 0f);
                // prepare() is the synchronous form and blocks until the file is parsed, so
                // start() on the next line always finds a prepared player.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                Log.e(TAG, "Failed to play the video: " + e.getMessage());
                // After a failure the field is null, so visibility changes do nothing and no video
                // plays until a new surface is created.
                release();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (mediaPlayer == null) return;
            if (visible) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            release();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            release();
        }

        /**
         * The null check makes repeated calls harmless, since both surface destruction and engine
         * destruction call this.
         */
        private void release() {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
