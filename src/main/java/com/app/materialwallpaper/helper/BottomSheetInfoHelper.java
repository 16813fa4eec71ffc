/*
 * Fills an inflated info layout with a wallpaper's name, category, resolution, size, MIME type,
 * counts and tags, then shows it in a theme-styled bottom sheet that opens fully expanded. Missing
 * values are shown as "-" or a default type rather than left blank. Tags are split from one
 * comma-separated string into a row of chips. Tapping a chip opens the search screen for that tag
 * and closes the sheet. The dialog is held in a field that is set when the sheet is built and
 * cleared again when it is dismissed.
 */
package com.app.materialwallpaper.helper;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.materialwallpaper.R;
import com.app.materialwallpaper.activity.ActivitySearch;
import com.app.materialwallpaper.adapter.AdapterTags;
import com.app.materialwallpaper.database.prefs.SharedPref;
import com.app.materialwallpaper.model.Wallpaper;
import com.app.materialwallpaper.util.AdsManager;
import com.app.materialwallpaper.util.Tools;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BottomSheetInfoHelper {

    // BottomSheet Dialog For Information
    private BottomSheetDialog mBottomSheetDialogInfo;
    Activity activity;
    SharedPref sharedPref;
    AdsManager adsManager;

    /**
     * Only stores the activity and builds the preference and ad helpers from it; no view work
     * happens until showBottomSheetDialog is called.
     */
    public BottomSheetInfoHelper(Activity activity) {

        this.activity = activity;
        this.sharedPref = new SharedPref(this.activity);
        this.adsManager = new AdsManager(this.activity);
    }

    public void showBottomSheetDialog(Wallpaper wallpaper) {
        View view = activity.getLayoutInflater().inflate(R.layout.include_info, null);
        FrameLayout bottomSheet = view.findViewById(R.id.bottom_sheet);

        // change background bottom sheet based on theme
        if (sharedPref.getIsDarkTheme()) {
            bottomSheet.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_sheet_dark));
        } else {
            bottomSheet.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_sheet_light));
        }

        // An empty name or MIME string, and a resolution or size of exactly "0", count as unknown;
        // these checks call methods on the fields directly, so each field must be non-null.
        if (wallpaper.image_name.isEmpty()) {
            ((TextView) view.findViewById(R.id.txt_wallpaper_name)).setText("-");
        } else {
            ((TextView) view.findViewById(R.id.txt_wallpaper_name)).setText(wallpaper.image_name);
        }
        ((TextView) view.findViewById(R.id.txt_category_name)).setText(wallpaper.category_name);
        if (wallpaper.resolution.equals("0")) {
            ((TextView) view.findViewById(R.id.txt_resolution)).setText("-");
        } else {
            ((TextView) view.findViewById(R.id.txt_resolution)).setText(wallpaper.resolution);
        }
        if (wallpaper.size.equals("0")) {
            ((TextView) view.findViewById(R.id.txt_size)).setText("-");
        } else {
            ((TextView) view.findViewById(R.id.txt_size)).setText(wallpaper.size);
        }
        if (wallpaper.mime.isEmpty()) {
            ((TextView) view.findViewById(R.id.txt_mime_type)).setText("image/jpeg");
        } else {
            // Any type containing "octet-stream" or "video/mp4" is shown as video/mp4, e.g.
            // "application/octet-stream" displays as "video/mp4"; other types appear unchanged.
            if (wallpaper.mime.contains("octet-stream") || wallpaper.mime.contains("video/mp4")) {
                ((TextView) view.findViewById(R.id.txt_mime_type)).setText("video/mp4");
            } else {
                ((TextView) view.findViewById(R.id.txt_mime_type)).setText(wallpaper.mime);
            }
        }
        ((TextView) view.findViewById(R.id.txt_view_count)).setText(Tools.withSuffix(wallpaper.views));
        ((TextView) view.findViewById(R.id.txt_download_count)).setText(Tools.withSuffix(wallpaper.downloads));

        LinearLayout lyt_tags = view.findViewById(R.id.lyt_tags);

        // Only the visibility depends on the tag string; the list below is always built, and an
        // empty string splits into one empty tag that stays hidden along with its layout.
        if (wallpaper.tags.isEmpty()) {
            lyt_tags.setVisibility(View.GONE);
        } else {
            lyt_tags.setVisibility(View.VISIBLE);
        }

        // Copied into an ArrayList because Arrays.asList returns a fixed-size view; e.g.
        // "nature,sea" gives two tags, but parts are not trimmed, so "nature, sea" yields " sea".
        List<String> tagsList = new ArrayList<>(Arrays.asList(wallpaper.tags.split(",")));
        AdapterTags adapterTags = new AdapterTags(activity, tagsList);

        RecyclerView recyclerViewTags = view.findViewById(R.id.recycler_view_tags);
        // The flexbox manager lays the chips out in a row, each aligned to the start of its line,
        // so chips of varying width sit side by side.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(activity);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setAlignItems(AlignItems.FLEX_START);
        recyclerViewTags.setLayoutManager(flexboxLayoutManager);
        recyclerViewTags.setAdapter(adapterTags);

        // Reads the dialog field when a tag is tapped, by which time it has been assigned below.
        // The search screen receives the tag plus a fixed object-type extra, then the sheet closes
        // and the banner ad is destroyed.
        adapterTags.setOnItemClickListener((view1, tag, position) -> {
            Intent intent = new Intent(activity, ActivitySearch.class);
            intent.putExtra("tags", tag);
            intent.putExtra("key.EXTRA_OBJC", "wallpaper");
            activity.startActivity(intent);
            mBottomSheetDialogInfo.dismiss();
            adsManager.destroyBannerAd();
        });

        if (sharedPref.getIsDarkTheme()) {
            mBottomSheetDialogInfo = new BottomSheetDialog(activity, R.style.SheetDialogDark);
        } else {
            mBottomSheetDialogInfo = new BottomSheetDialog(activity, R.style.SheetDialogDetailLight);
        }
        mBottomSheetDialogInfo.setContentView(view);
        // The behavior is set to expanded so the sheet opens at full height; the registered
        // callback ignores state and slide changes.
        BottomSheetBehavior mBottomSheetBehavior = mBottomSheetDialogInfo.getBehavior();
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        mBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });

        // Display bottom sheet
        mBottomSheetDialogInfo.show();
        // Clearing the field on dismiss drops the reference to the closed dialog; the next call to
        // showBottomSheetDialog builds a new one.
        mBottomSheetDialogInfo.setOnDismissListener(dialog -> {
            mBottomSheetDialogInfo = null;
        });

    }
}
