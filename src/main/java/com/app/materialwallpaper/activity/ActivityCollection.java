/*
 * Shows the user's saved wallpaper collection in a staggered grid and controls automatic wallpaper
 * rotation. onCreate applies the theme, opens the DAO, loads ads, builds the grid and toolbar,
 * registers back handling and then observes the rotation work state. Each time the screen resumes,
 * the grid is reloaded from the database. The rotation button is rebuilt on every work-state
 * change: stopping asks for confirmation, while starting first counts the collection on a
 * background thread. The public removal methods delete an entry and then reload the grid,
 * switching to the empty layout when nothing is left.
 */
package com.app.materialwallpaper.activity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.app.materialwallpaper.R;
import com.app.materialwallpaper.adapter.AdapterCollection;
import com.app.materialwallpaper.database.dao.AppDatabase;
import com.app.materialwallpaper.database.dao.DAO;
import com.app.materialwallpaper.database.prefs.AdsPref;
import com.app.materialwallpaper.database.prefs.SharedPref;
import com.app.materialwallpaper.fragment.FragmentDialogConfiguration;
import com.app.materialwallpaper.helper.AutoChangeWallpaperHelper;
import com.app.materialwallpaper.model.Collection;
import com.app.materialwallpaper.util.AdsManager;
import com.app.materialwallpaper.util.Tools;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class ActivityCollection extends AppCompatActivity {

    /**
     * Read from the main thread in onResume and removeCollection, and from a worker thread in the
     * start-rotation click handler.
     */
    DAO db;
    SharedPref sharedPref;
    AdsPref adsPref;
    AdsManager adsManager;

    RecyclerView recyclerView;
    AdapterCollection adapterCollection;
    /**
     * Assigned in setupToolbar; the work-state observer sets its click listener, so setupToolbar
     * must run before autoChangeWallpaper.
     */
    ImageView btnInfo;
    /**
     * Assigned in handleOnBackPressed and reused by onOptionsItemSelected, so the toolbar's up
     * button goes through the same callback.
     */
    OnBackPressedDispatcher onBackPressedDispatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tools.getTheme(this);

        setContentView(R.layout.activity_collection);
        Tools.setNavigation(this);

        db = AppDatabase.getDb(this).get();

        // initialize pref
        sharedPref = new SharedPref(this);
        adsPref = new AdsPref(this);

        // create instance for AdsManager and load ad
        adsManager = new AdsManager(this);
        adsManager.loadBannerAd(adsPref.getIsBannerCategoryDetails());
        adsManager.loadInterstitialAd(adsPref.getIsInterstitialPostList(), adsPref.getInterstitialAdInterval());

        recyclerView = findViewById(R.id.recyclerView);
        // The span count is read from preferences only once, here, so a changed setting takes
        // effect only when the activity is created again.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(sharedPref.getWallpaperSpanCount(), StaggeredGridLayoutManager.VERTICAL));

        // The adapter starts empty; onResume, which always follows onCreate, fills it through
        // displayData.
        adapterCollection = new AdapterCollection(this, new ArrayList<>());
        recyclerView.setAdapter(adapterCollection);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // Must stay ahead of autoChangeWallpaper because the observer dereferences btnInfo.
        setupToolbar();

        handleOnBackPressed();

        autoChangeWallpaper();
    }

    private void autoChangeWallpaper() {
        MaterialButton btnAutoChangeWallpaper = findViewById(R.id.btn_auto_change_wallpaper);
        TextView txtInfo = findViewById(R.id.txt_info);
        // The activity is the lifecycle owner, so this callback runs on the main thread only while
        // the activity is active. Each emission replaces the previous click listeners on both
        // buttons.
        AutoChangeWallpaperHelper.getWorkInfoLiveData(this).observe(this, workInfos -> {
            boolean isRotationActive = AutoChangeWallpaperHelper.isRotationActive(workInfos);
            String statusDescription = AutoChangeWallpaperHelper.getCurrentStatusDescription(this, workInfos);
            txtInfo.setText(statusDescription);

            // The info dialog shows the status text captured from this emission and is refreshed
            // on the next one.
            btnInfo.setOnClickListener(v -> showAutoChangeWallpaperStatus(statusDescription));

            if(isRotationActive) {
                btnAutoChangeWallpaper.setText(getString(R.string.msg_stop_auto_wallpaper_changer));
                btnAutoChangeWallpaper.setIconResource(R.drawable.ic_action_stop);
                btnAutoChangeWallpaper.setBackgroundColor(ContextCompat.getColor(this, R.color.color_red));
                // Stopping needs a confirmation; the button itself is not changed here but when
                // the work state emits again.
                btnAutoChangeWallpaper.setOnClickListener(view -> {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                    builder.setTitle(getString(R.string.title_stop_auto_change_wallpaper));
                    builder.setMessage(getString(R.string.msg_stop_auto_change_wallpaper));
                    builder.setPositiveButton(R.string.dialog_option_yes, (dialogInterface, i) -> {
                        AutoChangeWallpaperHelper.stopWallpaperRotation(this);
                        dialogInterface.dismiss();
                    });
                    builder.setNegativeButton(R.string.dialog_option_cancel, (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                    });
                    builder.show();
                });
            } else {
                btnAutoChangeWallpaper.setText(getString(R.string.msg_start_auto_wallpaper_changer));
                btnAutoChangeWallpaper.setIconResource(R.drawable.ic_action_start);
                btnAutoChangeWallpaper.setBackgroundColor(ContextCompat.getColor(this, R.color.color_light_primary));
                // The collection is counted on a plain new thread, and the result goes back
                // through runOnUiThread because Toast and the dialog fragment need the main
                // thread.
                btnAutoChangeWallpaper.setOnClickListener(view -> new Thread(() -> {
                    int totalCollection = 0;
                    List<Collection> collections = db.getAllCollection();
                    // A null result is treated as an empty collection, so the count stays 0 and
                    // the requirements toast is shown.
                    if (collections != null) {
                        totalCollection = collections.size();
                    }

                    // Copied into an effectively final local so the UI lambda can capture it.
                    int finalTotalCollection = totalCollection;
                    runOnUiThread(() -> {
                        // rotation needs at least two wallpapers in the collection
                        if (finalTotalCollection < 2) {
                            Toast.makeText(getApplicationContext(), getString(R.string.msg_collection_requirements), Toast.LENGTH_SHORT).show();
                        } else {
                            FragmentDialogConfiguration.newInstance().show(getSupportFragmentManager(), "ConfigDialog");
                        }
                    });
                }).start());
            }
        });
    }

    public void handleOnBackPressed() {
        onBackPressedDispatcher = getOnBackPressedDispatcher();
        // The enabled callback takes over back presses for the lifetime of this activity: it
        // releases the banner and then finishes.
        onBackPressedDispatcher.addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Destroy ad
                adsManager.destroyBannerAd();

                finish();
            }
        });
    }

    private void setupToolbar() {
        // An empty title is passed because the text goes into the separate toolbar_title view
        // below.
        Tools.setupToolbar(this, findViewById(R.id.appbar_layout), findViewById(R.id.toolbar), "", true);

        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getString(R.string.title_collection));

        btnInfo = findViewById(R.id.btn_info);
        // The info icon is tinted to match the current light or dark theme.
        if (sharedPref.getIsDarkTheme()) {
            btnInfo.setColorFilter(ContextCompat.getColor(this, R.color.color_dark_icon), PorterDuff.Mode.SRC_IN);
        } else {
            btnInfo.setColorFilter(ContextCompat.getColor(this, R.color.color_light_icon), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Expects a non-null list, since isEmpty is called on it directly; an empty list swaps the
     * grid content for the not-found layout.
     */
    private void displayData(final List<Collection> wallpapers) {
        adapterCollection.setItems(wallpapers);
        if (wallpapers.isEmpty()) {
            showEmptyCollection(true);
        } else {
            showEmptyCollection(false);
        }
    }

    /**
     * The image, tint and texts are set on every call; only the visibility depends on show.
     */
    private void showEmptyCollection(boolean show) {
        View lytNotFound = findViewById(R.id.lyt_not_found);

        ImageView noItemImage = findViewById(R.id.no_item_image);
        noItemImage.setImageResource(R.drawable.ic_auto_change_wallpaper);

        if (sharedPref.getIsDarkTheme()) {
            noItemImage.setColorFilter(ContextCompat.getColor(this, R.color.color_dark_icon), PorterDuff.Mode.SRC_IN);
        } else {
            noItemImage.setColorFilter(ContextCompat.getColor(this, R.color.color_light_icon), PorterDuff.Mode.SRC_IN);
        }

        TextView noItemTitle = findViewById(R.id.no_item_title);
        TextView noItemMessage = findViewById(R.id.no_item_message);
        noItemTitle.setText(getString(R.string.whops));
        noItemMessage.setText(getString(R.string.msg_no_collection));

        if (show) {
            lytNotFound.setVisibility(View.VISIBLE);
        } else {
            lytNotFound.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // display data from collection database
        displayData(db.getAllCollection());

        // resume ad view
        adsManager.resumeBannerAd(adsPref.getIsBannerCategoryDetails());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroy ad
        adsManager.destroyBannerAd();
    }

    private void showAutoChangeWallpaperStatus(String statusDescription) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(getString(R.string.title_auto_change_wallpaper));
        builder.setMessage(statusDescription);
        builder.setPositiveButton(R.string.dialog_option_ok, (dialogInterface, i) -> dialogInterface.dismiss());
        builder.show();
    }

    /**
     * Deletion only happens after the user taps yes; cancel just closes the dialog.
     */
    public void showRemoveCollectionDialog(String collectionId) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(getString(R.string.title_remove_from_collection));
        builder.setMessage(getString(R.string.msg_remove_from_collection));
        builder.setPositiveButton(R.string.dialog_option_yes, (dialogInterface, which) -> {
            removeCollection(collectionId);
            dialogInterface.dismiss();
        });
        builder.setNegativeButton(R.string.dialog_option_cancel, (dialogInterface, i) -> dialogInterface.dismiss());
        builder.show();
    }

    /**
     * Deletes by id through the DAO on the calling thread, then schedules the reload.
     */
    public void removeCollection(String collectionId) {
        db.deleteCollection(collectionId);
        // The list is reloaded after a 100 ms delay; if the last entry was removed, displayData
        // shows the empty state.
        Tools.postDelayed(() ->  displayData(db.getAllCollection()), 100);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is sent through the dispatcher so it behaves exactly like a back press,
        // releasing the banner ad before finishing.
        if (item.getItemId() == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
