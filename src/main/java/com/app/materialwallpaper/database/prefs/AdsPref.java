/*
 * Reads ad switches and the interstitial interval from the "ads_setting" preferences file. Each
 * switch falls back to enabled, and the interval to 3, when its key has never been written.
 */
package com.app.materialwallpaper.database.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AdsPref {

    private final SharedPreferences sharedPreferences;

    public AdsPref(Context context) {
        this.sharedPreferences = context.getSharedPreferences("ads_setting", Context.MODE_PRIVATE);
    }

    public boolean getIsBannerCategoryDetails() {
        return sharedPreferences.getBoolean("banner_category_details", true);
    }

    public boolean getIsInterstitialPostList() {
        return sharedPreferences.getBoolean("interstitial_post_list", true);
    }

    public int getInterstitialAdInterval() {
        return sharedPreferences.getInt("interstitial_ad_interval", 3);
    }

    public boolean getIsRewardedPostDetails() {
        return sharedPreferences.getBoolean("rewarded_post_details", true);
    }
}
