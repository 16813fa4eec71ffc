package com.app.materialwallpaper.util;

import android.os.Build;

import java.util.Locale;

/**
 * Classifies the device by a substring match on Build.MANUFACTURER and Build.BRAND, so any value
 * that contains a listed token matches.
 */
public class DeviceChecker {

    public static boolean isOppo() {
        // Lowercasing makes the match case-insensitive. Matching either field is enough, which
        // also catches devices whose brand differs from the manufacturer.
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        String brand = Build.BRAND.toLowerCase(Locale.ROOT);
        return (manufacturer.contains("oppo") || brand.contains("oppo"));
    }

    public static boolean isVivo() {
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        String brand = Build.BRAND.toLowerCase(Locale.ROOT);
        return (manufacturer.contains("vivo") || brand.contains("vivo"));
    }

    /**
     * Helper to check if the device is from Xiaomi (or its sub-brands like POCO/Redmi).
     *
     * @return True if the device manufacturer or brand is Xiaomi, POCO, or Redmi.
     */
    public static boolean isXiaomi() {
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        String brand = Build.BRAND.toLowerCase(Locale.ROOT);
        return (manufacturer.contains("xiaomi") || brand.contains("xiaomi") ||
                manufacturer.contains("redmi") || brand.contains("redmi") ||
                manufacturer.contains("poco") || brand.contains("poco"));
    }

    /**
     * Helper to check if the device is from Huawei (or Honor).
     *
     * @return True if the device manufacturer or brand is Huawei or Honor.
     */
    public static boolean isHuawei() {
        String manufacturer = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        String brand = Build.BRAND.toLowerCase(Locale.ROOT);
        return (manufacturer.contains("huawei") || brand.contains("huawei") ||
                manufacturer.contains("honor") || brand.contains("honor"));
    }

    /**
     * Composite check for the OEMs treated as having aggressive customization.
     *
     * @return True if the device is from Oppo, Vivo, Xiaomi, or Huawei brands.
     */
    public static boolean hasAggressiveOEMCustomization() {
        // Stops at the first check that returns true. The order of the checks never changes the
        // result.
        return isOppo() || isVivo() || isXiaomi() || isHuawei();
    }
}
