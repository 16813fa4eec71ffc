/*
 * Wraps the "setting" preferences file. Getters fall back to defaults: light theme, 2 grid columns
 * and DEFAULT_BASE_URL. The save methods store a GIF and an MP4 file name, and
 * SetGIFAsWallpaperService reads the GIF name from here to find its file under getFilesDir().
 */
package com.app.materialwallpaper.database.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings. The base URL points at the wallpaper server; its default is the stand-in
 * from stubs/ on this machine.
 */
public class SharedPref {

    public static final String DEFAULT_BASE_URL = "http://localhost:8787";

    private final SharedPreferences sharedPreferences;

    public SharedPref(Context context) {
        this.sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public boolean getIsDarkTheme() {
        return sharedPreferences.getBoolean("theme", false);
    }

    public int getWallpaperSpanCount() {
        return sharedPreferences.getInt("wallpaper_columns", 2);
    }

    public String getBaseUrl() {
        return sharedPreferences.getString("base_url", DEFAULT_BASE_URL);
    }

    public void saveMp4(String fileName) {
        // apply writes to disk in the background, but getters see the new value at once.
        sharedPreferences.edit().putString("mp4_file", fileName).apply();
    }

    public String getMp4() {
        return sharedPreferences.getString("mp4_file", "");
    }

    public void saveGif(String fileName) {
        sharedPreferences.edit().putString("gif_file", fileName).apply();
    }

    public String getGif() {
        return sharedPreferences.getString("gif_file", "");
    }
}
