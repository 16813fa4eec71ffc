/*
 * Reports whether setting a wallpaper succeeded, with an error text on failure.
 */
package com.app.materialwallpaper.callback;

public interface WallpaperCallback {

    void onWallpaperSetSuccess();

    void onWallpaperSetFailure(String error);
}
