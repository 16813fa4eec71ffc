/*
 * Builds and shows a bottom sheet of actions for one wallpaper and sends each tap to a helper. The
 * actions set a static image on home, lock or both screens, open the crop screen, apply a live
 * wallpaper, download the file, or toggle an entry in the local collection table. Apply, crop,
 * live and save actions take their source from the shared Constant.wallpaperUrl, not from the
 * Wallpaper passed in, whose fields only choose which rows appear, the collection entry and the
 * download mime type. The owner should call shutdownExecutorService when done so the
 * live-wallpaper and set-wallpaper helpers release their resources.
 */
package com.app.materialwallpaper.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.app.materialwallpaper.R;
import com.app.materialwallpaper.activity.ActivityCropWallpaper;
import com.app.materialwallpaper.activity.ActivityWallpaperDetail;
import com.app.materialwallpaper.callback.WallpaperCallback;
import com.app.materialwallpaper.database.dao.AppDatabase;
import com.app.materialwallpaper.database.dao.DAO;
import com.app.materialwallpaper.database.prefs.SharedPref;
import com.app.materialwallpaper.model.Wallpaper;
import com.app.materialwallpaper.util.Constant;
import com.app.materialwallpaper.util.DeviceChecker;
import com.app.materialwallpaper.util.Tools;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BottomSheetApplyHelper {

    /**
     * Set on each show to whether the wallpaper is already in the collection; it only chooses the
     * button's first label.
     */
    boolean flagCollection;
    /**
     * Kept as a field so the click handlers can close the sheet; each show replaces it.
     */
    private BottomSheetDialog mBottomSheetDialogApply;
    Activity activity;
    DAO db;
    SharedPref sharedPref;
    LiveWallpaperHelper liveWallpaperHelper;
    DownloadWallpaperHelper downloadWallpaperHelper;
    SetWallpaperHelper setWallpaperHelper;

    public BottomSheetApplyHelper(Activity activity) {
        this.activity = activity;
        this.db = AppDatabase.getDb(activity).get();
        this.sharedPref = new SharedPref(activity);
        this.liveWallpaperHelper = new LiveWallpaperHelper(activity);
        this.downloadWallpaperHelper = new DownloadWallpaperHelper(activity);
        // Success is announced only on devices without aggressive OEM customization, while every
        // failure shows a toast with the error text appended to the message.
        this.setWallpaperHelper = new SetWallpaperHelper(activity, new WallpaperCallback() {
            @Override
            public void onWallpaperSetSuccess() {
                // Wallpaper set successfully
                // Show success message only on non-aggressive OEM devices
                if (!DeviceChecker.hasAggressiveOEMCustomization()) {
                    Toast.makeText(activity, activity.getString(R.string.wallpaper_set_successfully), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onWallpaperSetFailure(String error) {
                // Failed to set wallpaper
                // Show error message
                Toast.makeText(activity, activity.getString(R.string.failed_to_set_wallpaper) + error, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void showBottomSheetApplyDialog(Wallpaper wallpaper) {
        // Returns with no dialog when either argument is null.
        if (activity == null || wallpaper == null) return;

        View view = activity.getLayoutInflater().inflate(R.layout.dialog_set_action, null);
        FrameLayout bottomSheet = view.findViewById(R.id.bottom_sheet);
        LinearLayout lytSetWallpaper = view.findViewById(R.id.lyt_set_wallpaper);
        LinearLayout lytSetLiveWallpaper = view.findViewById(R.id.lyt_set_live_wallpaper);

        // A substring match on either field picks the row, so "clip.mp4?x=1" or "a.gif" shows the
        // live-wallpaper row and "photo.jpg" shows the static row.
        if ((wallpaper.image_upload != null && (wallpaper.image_upload.contains(".gif") || wallpaper.image_upload.contains(".mp4"))) ||
            (wallpaper.image_url != null && (wallpaper.image_url.contains(".gif") || wallpaper.image_url.contains(".mp4")))) {
            lytSetWallpaper.setVisibility(View.GONE);
            lytSetLiveWallpaper.setVisibility(View.VISIBLE);
        } else {
            lytSetWallpaper.setVisibility(View.VISIBLE);
            lytSetLiveWallpaper.setVisibility(View.GONE);
        }

        LinearLayout btnSetHomeScreen = view.findViewById(R.id.btn_set_home_screen);
        LinearLayout btnSetLockScreen = view.findViewById(R.id.btn_set_lock_screen);
        LinearLayout btnSetBoth = view.findViewById(R.id.btn_set_both);
        LinearLayout btnSetWith = view.findViewById(R.id.btn_set_with);
        LinearLayout btnSetCrop = view.findViewById(R.id.btn_set_crop);
        LinearLayout btnAddToCollection = view.findViewById(R.id.btn_add_to_collection);
        LinearLayout btnSetLive = view.findViewById(R.id.btn_set_live);

        LinearLayout btnSetSave = view.findViewById(R.id.btn_set_save);

        ImageView imgSetHomeScreen = view.findViewById(R.id.img_set_home_screen);
        ImageView imgSetLockScreen = view.findViewById(R.id.img_set_lock_screen);
        ImageView imgSetBoth = view.findViewById(R.id.img_set_both);
        ImageView imgSetWith = view.findViewById(R.id.img_set_with);
        ImageView imgSetCrop = view.findViewById(R.id.img_set_crop);
        ImageView imgCollection = view.findViewById(R.id.img_collection);
        ImageView imgSetLive = view.findViewById(R.id.img_set_live);
        ImageView imgSetSave = view.findViewById(R.id.img_set_save);

        TextView txtCollection = view.findViewById(R.id.txt_collection);
        TextView txtSetWallpaper = view.findViewById(R.id.txt_set_wallpaper);

        // Separate home and lock targets exist only from API 24, so there the main label reads as
        // "both screens".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtSetWallpaper.setText(activity.getString(R.string.txt_set_both_screen));
        } else {
            txtSetWallpaper.setText(activity.getString(R.string.txt_set_wallpaper));
        }

        // One icon color is chosen from the theme, and SRC_IN keeps each icon's shape while
        // replacing its color.
        int color = sharedPref.getIsDarkTheme() ? ContextCompat.getColor(activity, R.color.color_dark_icon) : ContextCompat.getColor(activity, R.color.color_light_icon);

        imgSetHomeScreen.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        imgSetLockScreen.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        imgSetBoth.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        imgSetWith.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        imgSetCrop.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        imgCollection.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        imgSetLive.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        imgSetSave.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Home screen
            btnSetHomeScreen.setOnClickListener(v -> {
                // The URL is read when tapped, not when the sheet opens; if it is null nothing is
                // applied, but the sheet still closes.
                if (setWallpaperHelper != null && Constant.wallpaperUrl != null) {
                    setWallpaperHelper.setWallpaper(SetWallpaperHelper.TARGET_HOME, Constant.wallpaperUrl);
                }
                dismissBottomSheet(v);
            });

            // Lock screen
            btnSetLockScreen.setOnClickListener(v -> {
                if (setWallpaperHelper != null && Constant.wallpaperUrl != null) {
                    setWallpaperHelper.setWallpaper(SetWallpaperHelper.TARGET_LOCK, Constant.wallpaperUrl);
                }
                dismissBottomSheet(v);
            });
        } else {
            // Below API 24 only the combined button (TARGET_BOTH) stays available.
            btnSetHomeScreen.setVisibility(View.GONE);
            btnSetLockScreen.setVisibility(View.GONE);
        }

        // Both screens
        btnSetBoth.setOnClickListener(v -> {
            if (setWallpaperHelper != null && Constant.wallpaperUrl != null) {
                setWallpaperHelper.setWallpaper(SetWallpaperHelper.TARGET_BOTH, Constant.wallpaperUrl);
            }
            dismissBottomSheet(v);
        });

        // This button is always hidden and never gets a listener.
        btnSetWith.setVisibility(View.GONE);
        btnSetCrop.setOnClickListener(v -> {
            if (Constant.wallpaperUrl != null) {
                Intent intent = new Intent(activity, ActivityCropWallpaper.class);
                // The crop screen receives the URL under the "image_url" extra.
                intent.putExtra("image_url", Constant.wallpaperUrl);
                activity.startActivity(intent);
            }
            dismissBottomSheet(v);
        });

        // Queried once here to set the label.
        flagCollection = db.getCollection(wallpaper.image_id) != null;
        String statusCollection = flagCollection ? activity.getString(R.string.txt_collection_remove) : activity.getString(R.string.txt_collection_add);
        txtCollection.setText(statusCollection);

        btnAddToCollection.setOnClickListener(v -> {
            // The handler checks the database again instead of using flagCollection, so the toggle
            // follows the table's current state.
            if (db.getCollection(wallpaper.image_id) != null) {
                db.deleteCollection(wallpaper.image_id);
                txtCollection.setText(activity.getString(R.string.txt_collection_add));

                // The snackbar appears only when the host is the wallpaper detail screen.
                if (activity instanceof ActivityWallpaperDetail) {
                    ((ActivityWallpaperDetail) activity).showSnackBarWithActionView(activity.getString(R.string.msg_removed_from_collection));
                }
            } else {
                // A null or non-"url" type takes the upload branch: base URL "B" with upload
                // "a.jpg" gives "B/upload/a.jpg".
                String uriString = (wallpaper.type != null && wallpaper.type.equals("url")) ?
                        wallpaper.image_url : sharedPref.getBaseUrl() + "/upload/" + wallpaper.image_upload;

                // The current time in milliseconds is stored with the entry.
                db.addCollection(System.currentTimeMillis(), wallpaper.image_id, wallpaper.image_name, wallpaper.category_name, uriString);
                txtCollection.setText(activity.getString(R.string.txt_collection_remove));

                if (activity instanceof ActivityWallpaperDetail) {
                    ((ActivityWallpaperDetail) activity).showSnackBarWithActionView(activity.getString(R.string.msg_added_to_collection));
                }
            }
            dismissBottomSheet(v);
        });

        btnSetLive.setOnClickListener(v -> {
            if (Constant.wallpaperUrl != null && liveWallpaperHelper != null) {
                // Only ".mp4" counts as video, so a ".gif" wallpaper is applied with isVideo
                // false.
                boolean isVideo = (wallpaper.image_upload != null && wallpaper.image_upload.contains(".mp4")) ||
                        (wallpaper.image_url != null && wallpaper.image_url.contains(".mp4"));
                liveWallpaperHelper.applyVideoWallpaper(Constant.wallpaperUrl, Tools.createName(Constant.wallpaperUrl), isVideo);
            }
            dismissBottomSheet(v);
        });

        btnSetSave.setOnClickListener(v -> {
            if (Constant.wallpaperUrl != null && downloadWallpaperHelper != null) {
                // The file name is derived from the URL, and the wallpaper's mime type is passed
                // on for the download.
                downloadWallpaperHelper.startDownload(Constant.wallpaperUrl, Tools.createName(Constant.wallpaperUrl), wallpaper.mime);
            }
            dismissBottomSheet(v);
        });

        bottomSheet.setBackground(ContextCompat.getDrawable(activity, sharedPref.getIsDarkTheme() ? R.drawable.bg_sheet_dark : R.drawable.bg_sheet_light));
        // The dialog theme follows the same dark or light choice as the sheet background.
        int theme = sharedPref.getIsDarkTheme() ? R.style.SheetDialogDark : R.style.SheetDialogDetailLight;

        // A new dialog is built on every call, so dismissBottomSheet closes only the most recent
        // one.
        mBottomSheetDialogApply = new BottomSheetDialog(activity, theme);
        mBottomSheetDialogApply.setContentView(view);
        mBottomSheetDialogApply.show();
    }

    // Helper to reduce code duplication
    private void dismissBottomSheet(View v) {
        // The reference is null until the first dialog is shown.
        if (mBottomSheetDialogApply != null) {
            mBottomSheetDialogApply.dismiss();
        }
    }

    public void shutdownExecutorService() {
        // The download helper is not cleaned up here.
        liveWallpaperHelper.shutdownExecutorService();
        if (setWallpaperHelper != null) {
            setWallpaperHelper.cleanup();
        }
    }


}
