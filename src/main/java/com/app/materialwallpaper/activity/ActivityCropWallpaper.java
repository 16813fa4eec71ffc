/*
 * Fetches one remote image with Glide and shows it in a crop view. The home, lock and both buttons
 * appear only once a bitmap is in place. Each button crops the current selection and hands it,
 * with its target constant, to a single SetWallpaperHelper. The helper's callback reports the
 * outcome as a long toast, adding the error text on failure. The helper is made in onCreate and
 * cleaned up in onDestroy, so it lives as long as the screen.
 */
package com.app.materialwallpaper.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.app.materialwallpaper.R;
import com.app.materialwallpaper.callback.WallpaperCallback;
import com.app.materialwallpaper.helper.SetWallpaperHelper;
import com.app.materialwallpaper.util.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.canhub.cropper.CropImageView;

/**
 * Loads the image of the "image_url" extra into a crop view; the area the user keeps is set on
 * the home screen, the lock screen or both through SetWallpaperHelper.setBitmapWallpaper.
 */
public class ActivityCropWallpaper extends AppCompatActivity {

    CropImageView cropImageView;
    SetWallpaperHelper setWallpaperHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        setContentView(R.layout.activity_crop_wallpaper);
        Tools.setNavigation(this);
        Tools.setupToolbar(this, findViewById(R.id.appbar_layout), findViewById(R.id.toolbar), "", true);
        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.title_crop_wallpaper));

        cropImageView = findViewById(R.id.crop_image_view);
        // One helper serves all three buttons. Its callbacks only show toasts, so after a failure
        // the screen stays as it is and the user can try again.
        setWallpaperHelper = new SetWallpaperHelper(this, new WallpaperCallback() {
            @Override
            public void onWallpaperSetSuccess() {
                Toast.makeText(ActivityCropWallpaper.this, getString(R.string.wallpaper_set_successfully), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onWallpaperSetFailure(String error) {
                Toast.makeText(ActivityCropWallpaper.this, getString(R.string.failed_to_set_wallpaper) + error, Toast.LENGTH_LONG).show();
            }
        });

        findViewById(R.id.btn_crop_home).setOnClickListener(v -> setCropped(SetWallpaperHelper.TARGET_HOME));
        findViewById(R.id.btn_crop_lock).setOnClickListener(v -> setCropped(SetWallpaperHelper.TARGET_LOCK));
        findViewById(R.id.btn_crop_both).setOnClickListener(v -> setCropped(SetWallpaperHelper.TARGET_BOTH));
        // Hidden until onResourceReady, so none of the buttons can ask for a crop before the crop
        // view holds an image.
        findViewById(R.id.lyt_crop_buttons).setVisibility(View.GONE);

        Glide.with(this).asBitmap().load(getIntent().getStringExtra("image_url")).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                cropImageView.setImageBitmap(resource);
                findViewById(R.id.lyt_crop_buttons).setVisibility(View.VISIBLE);
            }

            // On failure the buttons stay hidden and only the error text and a toast are shown,
            // which leaves the user no way to set a wallpaper here.
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                TextView txtError = findViewById(R.id.txt_crop_error);
                txtError.setVisibility(View.VISIBLE);
                Toast.makeText(ActivityCropWallpaper.this, getString(R.string.msg_crop_no_image), Toast.LENGTH_LONG).show();
            }

            // Nothing to release: the bitmap was handed to the crop view and no reference is kept
            // here.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    /**
     * Crops with the selection as it is at the moment of the tap. A null crop does nothing at all:
     * no wallpaper is set and no toast appears.
     */
    private void setCropped(int target) {
        Bitmap cropped = cropImageView.getCroppedImage();
        if (cropped != null) {
            setWallpaperHelper.setBitmapWallpaper(target, cropped);
        }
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
        // Called after super.onDestroy, so the helper is cleaned up once the screen is finished,
        // whichever of the three targets was used.
        setWallpaperHelper.cleanup();
    }
}
