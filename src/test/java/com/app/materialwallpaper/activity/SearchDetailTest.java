/*
 * Tests the search list opened by the launcher, tag filtering, the empty state, and the detail
 * screen's info sheet. The search helper returns once the list has items or the empty layout
 * shows, so callers can assert either outcome. Counts and names come from the data the server
 * returns, six wallpapers in all. infoSheet seeds one wallpaper through the static fields, opens
 * the detail screen, taps info and returns the bottom sheet for field checks.
 */
package com.app.materialwallpaper.activity;

import static com.app.materialwallpaper.TestSupport.item;
import static com.app.materialwallpaper.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.materialwallpaper.R;
import com.app.materialwallpaper.model.Wallpaper;
import com.app.materialwallpaper.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchDetailTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivitySearch search(Intent intent) {
        ActivitySearch activity = Robolectric.buildActivity(ActivitySearch.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Either the list fills or the empty layout appears. Waiting on only one of them would
        // hang until timeout whenever the other outcome is the right one.
        waitFor(() -> list.getAdapter().getItemCount() > 0 || activity.findViewById(R.id.lyt_not_found).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static String name(ActivitySearch activity, int position) {
        return ((TextView) item(activity.findViewById(R.id.recyclerView), position).findViewById(R.id.txt_name)).getText().toString();
    }

    @Test
    public void launcherListsTheServersWallpapers() {
        // The launcher intent must resolve to the search screen, which is then loaded with no tag.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(ActivitySearch.class.getName(), launch.getComponent().getClassName());
        ActivitySearch activity = search(launch);
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Ocean", name(activity, 0));
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_not_found).getVisibility());
    }

    @Test
    public void tagListsOnlyItsWallpapers() {
        // The "sky" tag must keep only two wallpapers, in the order Sunset then Night, and the
        // toolbar must show the tag itself.
        ActivitySearch activity = search(new Intent(app, ActivitySearch.class).putExtra("tags", "sky"));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Sunset", name(activity, 0));
        assertEquals("Night", name(activity, 1));
        assertEquals("sky", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void unknownTagAndUnreachableServerShowTheEmptyState() {
        ActivitySearch activity = search(new Intent(app, ActivitySearch.class).putExtra("tags", "nothing"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_not_found).getVisibility());

        // Pointing base_url at a server that cannot be reached must end in the empty state, not in
        // a blank list.
        app.getSharedPreferences("setting", 0).edit().putString("base_url", "http://localhost:1").commit();
        activity = search(new Intent(app, ActivitySearch.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_not_found).getVisibility());
    }

    @Test
    public void itemOpensTheDetailWithItsUrlAndId() {
        ActivitySearch activity = search(new Intent(app, ActivitySearch.class));
        // Tapping the fourth row must store position 3 and the full list of six in the static
        // fields before the detail screen starts.
        item(activity.findViewById(R.id.recyclerView), 3).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityWallpaperDetail.class.getName(), next.getComponent().getClassName());
        assertEquals(3, Constant.position);
        assertEquals(6, Constant.wallpapers.size());

        // Building the detail screen twice from the same intent gives different results after only
        // Constant.position changes. This shows that the screen takes its wallpaper from the
        // static position, not from the intent.
        Robolectric.buildActivity(ActivityWallpaperDetail.class, next).setup();
        assertEquals("http://localhost:8787/upload/night.jpg", Constant.wallpaperUrl);
        assertEquals("4", Constant.wallpaperId);

        Constant.position = 0;
        Robolectric.buildActivity(ActivityWallpaperDetail.class, next).setup();
        assertEquals("http://localhost:8787/upload/ocean.jpg", Constant.wallpaperUrl);
        assertEquals("1", Constant.wallpaperId);
    }

    /**
     * Only the fields under test vary. The download count is always 999, and the name is always
     * empty so that the "-" rule shows.
     */
    private static Wallpaper wallpaper(String resolution, String size, String mime, int views, String tags) {
        return new Wallpaper(0, "9", "", "a.jpg", "a.jpg", "", "upload", resolution, size, mime, views, 999, "no", tags, "1", "Nature", "", 0);
    }

    private View infoSheet(Wallpaper wallpaper) {
        Constant.wallpapers = new ArrayList<>(Arrays.asList(wallpaper));
        Constant.position = 0;
        ActivityWallpaperDetail detail = Robolectric.buildActivity(ActivityWallpaperDetail.class).setup().get();
        detail.findViewById(R.id.btn_info).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet);
    }

    private static String text(View sheet, int id) {
        return ((TextView) sheet.findViewById(id)).getText().toString();
    }

    @Test
    public void infoSheetShowsTheFieldsByItsRules() {
        // Case one: an empty name, "0" resolution and size, and an empty mime all show as "-" or
        // as the default image/jpeg. 2100000 views shows as "2.1M", and with no tags the tag row
        // is hidden.
        View sheet = infoSheet(wallpaper("0", "0", "", 2100000, ""));
        assertEquals("-", text(sheet, R.id.txt_wallpaper_name));
        assertEquals("-", text(sheet, R.id.txt_resolution));
        assertEquals("-", text(sheet, R.id.txt_size));
        assertEquals("image/jpeg", text(sheet, R.id.txt_mime_type));
        assertEquals("2.1M", text(sheet, R.id.txt_view_count));
        assertEquals("999", text(sheet, R.id.txt_download_count));
        assertEquals(View.GONE, sheet.findViewById(R.id.lyt_tags).getVisibility());

        // Case two: an application/octet-stream mime shows as video/mp4. 1250 views shows as
        // "1.3k", and a non-empty tag list makes the tag row visible.
        sheet = infoSheet(wallpaper("360 x 640", "4 KB", "application/octet-stream", 1250, "blue,sea"));
        assertEquals("360 x 640", text(sheet, R.id.txt_resolution));
        assertEquals("4 KB", text(sheet, R.id.txt_size));
        assertEquals("video/mp4", text(sheet, R.id.txt_mime_type));
        assertEquals("1.3k", text(sheet, R.id.txt_view_count));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.lyt_tags).getVisibility());
    }

    @Test
    public void tagInTheInfoSheetOpensTheSearchWithThatTag() {
        View sheet = infoSheet(wallpaper("0", "0", "image/png", 1, "blue,sea"));
        RecyclerView tags = sheet.findViewById(R.id.recycler_view_tags);
        // Index 1 is "sea", the second entry of "blue,sea", so the chips follow the order of the
        // comma list.
        View chip = item(tags, 1);
        assertEquals("sea", ((TextView) chip).getText().toString());
        chip.performClick();
        // The started intent is read from the application's shadow, not from the detail
        // activity's.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivitySearch.class.getName(), next.getComponent().getClassName());
        assertEquals("sea", next.getStringExtra("tags"));
        // The search opened with the "sea" tag must find wallpapers, so its empty layout stays
        // hidden.
        assertTrue(search(next).findViewById(R.id.lyt_not_found).getVisibility() == View.GONE);
    }
}
