/*
 * Offers a bottom sheet asking the user to watch a rewarded ad before a download, share or apply
 * action on the wallpaper at Constant.position. Pressing watch closes the sheet, shows a loading
 * sheet and hands four callbacks to the ads manager. The reward callback sets the shared
 * Constant.isRewarded flag and records the reward in the local database. A separate callback runs
 * the pending action only when that flag is set, then resets it. Pressing later just closes the
 * sheet.
 */
package com.app.materialwallpaper.helper;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.app.materialwallpaper.R;
import com.app.materialwallpaper.activity.ActivityWallpaperDetail;
import com.app.materialwallpaper.database.dao.AppDatabase;
import com.app.materialwallpaper.database.dao.DAO;
import com.app.materialwallpaper.database.prefs.AdsPref;
import com.app.materialwallpaper.database.prefs.SharedPref;
import com.app.materialwallpaper.model.Wallpaper;
import com.app.materialwallpaper.util.AdsManager;
import com.app.materialwallpaper.util.Constant;
import com.app.materialwallpaper.util.Tools;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheetRewardedHelper {

    // BottomSheet Dialog For Rewarded
    private BottomSheetDialog mBottomSheetDialogRewarded;
    Activity activity;
    SharedPref sharedPref;
    AdsPref adsPref;
    AdsManager adsManager;
    BottomSheetApplyHelper bottomSheetApplyHelper;
    BottomSheetProgressHelper bottomSheetProgressHelper;
    DownloadWallpaperHelper downloadWallpaperHelper;
    ShareWallpaperHelper shareWallpaperHelper;
    DAO db;

    /**
     * Builds every helper the pending actions need up front, plus the database accessor, so the ad
     * callbacks can use them without further setup.
     */
    public BottomSheetRewardedHelper(Activity activity) {

        this.activity = activity;
        this.sharedPref = new SharedPref(this.activity);
        this.adsPref = new AdsPref(activity);
        this.adsManager = new AdsManager(this.activity);
        this.bottomSheetApplyHelper = new BottomSheetApplyHelper(this.activity);
        this.bottomSheetProgressHelper = new BottomSheetProgressHelper(this.activity);
        this.downloadWallpaperHelper = new DownloadWallpaperHelper(this.activity);
        this.shareWallpaperHelper = new ShareWallpaperHelper(this.activity);
        this.db = AppDatabase.getDb(activity).get();
    }

    // BottomSheet Dialog For Rewarded
    public void showRewardedDialog(String type) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_rewarded, null);
        FrameLayout bottomSheet = view.findViewById(R.id.bottom_sheet_rewarded);

        View btn_watch_ad = view.findViewById(R.id.btn_watch_ad);
        // The dialog field is read at click time, after it has been assigned further down; the
        // rewarded sheet is dismissed before the loading sheet is shown.
        btn_watch_ad.setOnClickListener(view1 -> {
            mBottomSheetDialogRewarded.dismiss();
            bottomSheetProgressHelper.showProgressDialog(activity.getString(R.string.msg_loading_ad));

            // The wallpaper is captured when watch is tapped, so later changes to
            // Constant.position do not change which wallpaper is rewarded or acted on.
            Wallpaper wallpaper = Constant.wallpapers.get(Constant.position);
            // The first argument comes from the ad preferences. The first and second callbacks
            // both close the loading sheet; the second also shows an error snackbar, which
            // requires the activity to be an ActivityWallpaperDetail.
            adsManager.loadAndShowRewardedAd(
                    adsPref.getIsRewardedPostDetails(),
                    () -> {
                        bottomSheetProgressHelper.hideProgressDialog();
                    },
                    () -> {
                        // on ads reward error
                        ((ActivityWallpaperDetail) activity).showSnackBar(activity.getString(R.string.msg_rewarded_error));
                        bottomSheetProgressHelper.hideProgressDialog();
                    },
                    () -> {
                        // run the pending action once the reward was earned
                        if (Constant.isRewarded) {
                            switch (type) {
                                case "download":
                                    downloadWallpaperHelper.startDownload(Constant.wallpaperUrl,
                                            Tools.createName(Constant.wallpaperUrl), wallpaper.mime);
                                    break;
                                case "share":
                                    shareWallpaperHelper.startShare(Constant.wallpaperUrl,
                                            Tools.createName(Constant.wallpaperUrl), wallpaper.mime);
                                    break;
                                default:
                                    bottomSheetApplyHelper.showBottomSheetApplyDialog(wallpaper);
                                    break;
                            }
                            Constant.isRewarded = false;
                        }
                    }, () -> {
                        // on ads reward
                        Constant.isRewarded = true;
                        // Stores the current time in milliseconds together with the wallpaper's
                        // image id, recording the reward for that wallpaper.
                        db.addRewarded(System.currentTimeMillis(), wallpaper.image_id);
                    });
        });
        View btn_later = view.findViewById(R.id.btn_later);
        // Later only closes the sheet; no ad is loaded and no action runs.
        btn_later.setOnClickListener(view1 -> mBottomSheetDialogRewarded.dismiss());

        // change background bottom sheet based on theme
        if (sharedPref.getIsDarkTheme()) {
            bottomSheet.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_sheet_dark));
        } else {
            bottomSheet.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_sheet_light));
        }

        // The dialog style follows the same theme flag as the background set above.
        if (sharedPref.getIsDarkTheme()) {
            mBottomSheetDialogRewarded = new BottomSheetDialog(activity, R.style.SheetDialogDark);
        } else {
            mBottomSheetDialogRewarded = new BottomSheetDialog(activity, R.style.SheetDialogDetailLight);
        }
        mBottomSheetDialogRewarded.setContentView(view);

        // Display bottom sheet
        mBottomSheetDialogRewarded.show();
    }
}
