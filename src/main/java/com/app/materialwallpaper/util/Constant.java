/*
 * Static fields shared by all screens for the whole process: a writer must set wallpapers and
 * position before the screen that reads them starts, or it reads the previous values.
 */
package com.app.materialwallpaper.util;

import com.app.materialwallpaper.model.Wallpaper;

import java.util.ArrayList;
import java.util.List;

public class Constant {

    // The wallpapers of the list that opened the detail screen, and the one shown there.
    public static List<Wallpaper> wallpapers = new ArrayList<>();
    public static int position = 0;
    public static String wallpaperUrl;
    public static String wallpaperId;
    // Set when a rewarded ad grants its reward; the pending action clears it.
    public static boolean isRewarded = false;
}
