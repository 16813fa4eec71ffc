/*
 * A live wallpaper that decodes a GIF file once when its surface appears, then draws frames on the
 * main thread through Handler callbacks while it is visible. onSurfaceCreated builds the decoder,
 * onVisibilityChanged starts or stops the frame loop, and each drawFrame reschedules itself after
 * the current frame's delay. Losing the surface or the engine cancels the pending frame, and the
 * decoder is cleared on destroy.
 */
package com.app.materialwallpaper.service;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.app.materialwallpaper.database.prefs.SharedPref;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/**
 * Live wallpaper that plays the GIF whose name SharedPref.getGif() holds, from the files
 * directory: each frame is drawn over the surface in turn, and the last loops back to the first.
 */
public class SetGIFAsWallpaperService extends WallpaperService {

    private static final String TAG = "SetGIFAsWallpaper";

    @Override
    public Engine onCreateEngine() {
        return new GifEngine();
    }

    class GifEngine extends Engine {
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * A single Runnable instance, so removeCallbacks can cancel exactly the frame that was
         * posted.
         */
        private final Runnable drawFrame = this::drawFrame;
        private SurfaceHolder holder;
        private GifDecoder decoder;
        private boolean visible;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            this.holder = holder;
            try {
                // Reads the whole file into memory. A missing or unreadable file is logged and
                // leaves decoder null, so drawFrame then draws nothing.
                byte[] data = Files.readAllBytes(new File(getFilesDir(), new SharedPref(SetGIFAsWallpaperService.this).getGif()).toPath());
                GifHeaderParser parser = new GifHeaderParser();
                parser.setData(data);
                // BitmapPoolAdapter does no pooling, so each decoded frame gets a new bitmap.
                decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()), parser.parseHeader(), ByteBuffer.wrap(data));
            } catch (Exception e) {
                Log.e(TAG, "Failed to read the GIF: " + e.getMessage());
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // Cancels first, so becoming visible twice never runs two loops at once.
            handler.removeCallbacks(drawFrame);
            if (visible) drawFrame();
        }

        private void drawFrame() {
            // Returns without rescheduling, which ends the loop until a later visibility change
            // restarts it.
            if (!visible || holder == null || decoder == null) return;
            // advance moves to the next frame, wrapping from the last frame back to the first,
            // before getNextFrame renders it.
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                try {
                    canvas.drawColor(Color.BLACK);
                    if (frame != null) {
                        // Stretched to fill the whole canvas, ignoring the aspect ratio. A null
                        // frame leaves the screen black.
                        canvas.drawBitmap(frame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                    }
                } finally {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            // The delay is in milliseconds with a 20 ms floor: a frame delay of 0 waits 20 ms, and
            // one of 100 waits 100 ms.
            handler.postDelayed(drawFrame, Math.max(decoder.getNextDelay(), 20));
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            visible = false;
            handler.removeCallbacks(drawFrame);
            // Cleared so that a drawFrame which still runs returns early instead of locking a
            // surface that is gone.
            this.holder = null;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            visible = false;
            handler.removeCallbacks(drawFrame);
            // Only destroy frees the decoder; losing the surface keeps it for the next one.
            if (decoder != null) decoder.clear();
        }
    }
}
