/*
 * Shows the one wallpaper picked on the previous screen and routes its four buttons. onCreate
 * reads it through Constant.wallpapers and Constant.position, so both must be set before this
 * screen starts. It then writes the full-size URL and the id back into Constant. Apply, download
 * and share first check whether the wallpaper is rewarded and not yet unlocked; if it is, the
 * rewarded sheet opens with the action's name instead. The two public snack bar methods draw on
 * the coordinator layout.
 */
package com.app.materialwallpaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.materialwallpaper.R;
import com.app.materialwallpaper.database.dao.AppDatabase;
import com.app.materialwallpaper.database.dao.DAO;
import com.app.materialwallpaper.database.prefs.SharedPref;
import com.app.materialwallpaper.helper.BottomSheetApplyHelper;
import com.app.materialwallpaper.helper.BottomSheetInfoHelper;
import com.app.materialwallpaper.helper.BottomSheetRewardedHelper;
import com.app.materialwallpaper.helper.DownloadWallpaperHelper;
import com.app.materialwallpaper.helper.ShareWallpaperHelper;
import com.app.materialwallpaper.model.Wallpaper;
import com.app.materialwallpaper.util.Constant;
import com.app.materialwallpaper.util.Tools;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;

/**
 * Shows Constant.wallpapers.get(Constant.position) with its info, apply, download and share
 * actions. A rewarded wallpaper that is not unlocked yet sends those through the rewarded sheet.
 */
public class ActivityWallpaperDetail extends AppCompatActivity {

    DAO db;
    SharedPref sharedPref;
    Wallpaper wallpaper;
    BottomSheetInfoHelper bottomSheetInfoHelper;
    BottomSheetApplyHelper bottomSheetApplyHelper;
    BottomSheetRewardedHelper bottomSheetRewardedHelper;
    DownloadWallpaperHelper downloadWallpaperHelper;
    ShareWallpaperHelper shareWallpaperHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        setContentView(R.layout.activity_wallpaper_detail);
        Tools.setNavigation(this);

        // Uses the one process-wide database. getRewarded then runs on the main thread on every
        // tap, which AppDatabase permits.
        db = AppDatabase.getDb(this).get();
        sharedPref = new SharedPref(this);
        bottomSheetInfoHelper = new BottomSheetInfoHelper(this);
        bottomSheetApplyHelper = new BottomSheetApplyHelper(this);
        bottomSheetRewardedHelper = new BottomSheetRewardedHelper(this);
        downloadWallpaperHelper = new DownloadWallpaperHelper(this);
        shareWallpaperHelper = new ShareWallpaperHelper(this);

        wallpaper = Constant.wallpapers.get(Constant.position);
        // Same rule as the collection's URL in BottomSheetApplyHelper.
        Constant.wallpaperUrl = "url".equals(wallpaper.type) ? wallpaper.image_url : sharedPref.getBaseUrl() + "/upload/" + wallpaper.image_upload;
        Constant.wallpaperId = wallpaper.image_id;

        Tools.setupToolbar(this, findViewById(R.id.appbar_layout), findViewById(R.id.toolbar), "", true);
        ((TextView) findViewById(R.id.toolbar_title)).setText(wallpaper.image_name);

        // A URL containing ".mp4" cannot be loaded as a still, so the preview falls back to base +
        // /upload/ + image_thumb. Any other URL is previewed from the full-size file itself.
        String image = Constant.wallpaperUrl.contains(".mp4") ? sharedPref.getBaseUrl() + "/upload/" + wallpaper.image_thumb : Constant.wallpaperUrl;
        Glide.with(this).load(image).into((ImageView) findViewById(R.id.image_view));

        findViewById(R.id.btn_info).setOnClickListener(v -> bottomSheetInfoHelper.showBottomSheetDialog(wallpaper));
        findViewById(R.id.btn_apply).setOnClickListener(v -> {
            // The string names the action the rewarded sheet is opened for, one of "apply",
            // "download" or "share".
            if (isLocked()) bottomSheetRewardedHelper.showRewardedDialog("apply");
            else bottomSheetApplyHelper.showBottomSheetApplyDialog(wallpaper);
        });
        findViewById(R.id.btn_download).setOnClickListener(v -> {
            if (isLocked()) bottomSheetRewardedHelper.showRewardedDialog("download");
            else downloadWallpaperHelper.startDownload(Constant.wallpaperUrl, Tools.createName(Constant.wallpaperUrl), wallpaper.mime);
        });
        findViewById(R.id.btn_share).setOnClickListener(v -> {
            if (isLocked()) bottomSheetRewardedHelper.showRewardedDialog("share");
            else shareWallpaperHelper.startShare(Constant.wallpaperUrl, Tools.createName(Constant.wallpaperUrl), wallpaper.mime);
        });
    }

    /**
     * Locked only when rewarded is exactly 1 and no unlock row exists for the id; any other value,
     * such as 0, is never locked. Once a Rewarded row is stored, the next tap goes straight to the
     * action.
     */
    private boolean isLocked() {
        return wallpaper.rewarded == 1 && db.getRewarded(wallpaper.image_id) == null;
    }

    public void showSnackBar(String message) {
        Snackbar.make(findViewById(R.id.coordinator_layout), message, Snackbar.LENGTH_SHORT).show();
    }

    public void showSnackBarWithActionView(String message) {
        // A long snack bar whose action opens ActivityCollection.
        Snackbar.make(findViewById(R.id.coordinator_layout), message, Snackbar.LENGTH_LONG)
                .setAction(getString(R.string.option_view), v -> startActivity(new Intent(this, ActivityCollection.class)))
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the apply helper's background executor when the screen goes away.
        bottomSheetApplyHelper.shutdownExecutorService();
    }
}
