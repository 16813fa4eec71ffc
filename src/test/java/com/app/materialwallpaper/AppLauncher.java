/*
 * Drives the launcher activity through its real setup, then waits in two stages: first until the
 * list has data or the not-found layout shows, then until every attached row's image has a
 * drawable. Only after that does it print each item's name and draw the decor view into a bitmap.
 * It asserts nothing, and a wait that runs out fails the run.
 */
package com.app.materialwallpaper;

import static com.app.materialwallpaper.TestSupport.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric (README): opens the manifest's launcher activity, prints what
 * its screen lists and saves a PNG of the screen as target/app-screen.png. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher activity is taken from the manifest, so the run follows whichever screen is
        // marked as the entry point.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity from create to resume and makes it visible, so its views are
        // attached for the later drawing.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Either outcome ends the wait: rows loaded, or the empty-state layout shown.
        waitFor(() -> list.getAdapter().getItemCount() > 0 || activity.findViewById(R.id.lyt_not_found).getVisibility() == View.VISIBLE);
        // An empty list passes once its item count is zero, so this wait does not hang when
        // nothing loaded.
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (((ImageView) list.getChildAt(i).findViewById(R.id.img_wallpaper)).getDrawable() == null) return false;
            }
            return list.getChildCount() > 0 || list.getAdapter().getItemCount() == 0;
        });

        System.out.println("Screen: " + activity.getClass().getSimpleName() + ", " + list.getAdapter().getItemCount() + " wallpapers");
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Fresh holders are bound for every position, so names of rows that are off screen
            // print too.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(i));
            list.getAdapter().bindViewHolder(holder, i);
            System.out.println("  " + ((TextView) holder.itemView.findViewById(R.id.txt_name)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap matches the decor view, whose size follows the @Config qualifiers: 411 × 891
        // dp at xhdpi's 2x density.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/app-screen.png");
    }
}
