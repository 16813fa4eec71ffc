/*
 * Drives the collection screen in Robolectric against the app database. Each test seeds rows
 * through the DAO, builds the activity, clicks its views, then waits for the list, dialogs, toasts
 * or WorkManager to settle. setUp empties the collection before every test so counts start from
 * zero. tearDown resets WorkManager so rotation work one test schedules cannot show up in another
 * test's work queries. The helpers seed a row, open the screen, find its list and fetch the newest
 * dialog.
 */
package com.app.materialwallpaper.activity;

import static com.app.materialwallpaper.TestSupport.item;
import static com.app.materialwallpaper.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.app.materialwallpaper.R;
import com.app.materialwallpaper.TestSupport;
import com.app.materialwallpaper.database.dao.AppDatabase;
import com.app.materialwallpaper.database.dao.DAO;
import com.app.materialwallpaper.fragment.FragmentDialogConfiguration;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DAO db;

    @Before
    public void setUp() {
        // The collection is emptied here, not after a test, so each test starts with no rows
        // whatever the one before it left behind.
        db = AppDatabase.getDb(app).get();
        db.deleteAllCollection();
        TestSupport.online(app);
    }

    @After
    public void tearDown() throws Exception {
        // Without this reset, the repeating work that the start test enqueues would survive, and a
        // later test's getWorkInfosByTag count would include it.
        TestSupport.resetWorkManager();
    }

    /**
     * The id string serves twice: parsed as the numeric key and stored as text, so "1" gives key 1
     * and id "1". An id that is not all digits throws NumberFormatException before anything is
     * stored. The category is always "Nature", and the file name is appended to the upload folder
     * URL.
     */
    private void add(String id, String name, String file) {
        db.addCollection(Long.parseLong(id), id, name, "Nature", "http://localhost:8787/upload/" + file);
    }

    /**
     * setup() runs create, start and resume. The screen is treated as loaded only once txt_info
     * holds text, so every caller gets an activity whose status line has already been filled.
     */
    private ActivityCollection open() {
        ActivityCollection activity = Robolectric.buildActivity(ActivityCollection.class).setup().get();
        waitFor(() -> ((TextView) activity.findViewById(R.id.txt_info)).getText().length() > 0);
        return activity;
    }

    private static RecyclerView list(ActivityCollection activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /**
     * This casts whatever dialog was shown last, so it works only while that dialog is an androidx
     * AlertDialog; any other kind throws ClassCastException.
     */
    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsTheCollectionOrShowsTheEmptyState() {
        // The first half runs on the empty table and checks the empty-state layout, its message
        // and the single banner child.
        ActivityCollection activity = open();
        assertEquals("Collection", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_not_found).getVisibility());
        assertEquals(app.getString(R.string.msg_no_collection), ((TextView) activity.findViewById(R.id.no_item_message)).getText().toString());
        assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.banner_ad_view)).getChildCount());

        add("1", "Ocean", "ocean.jpg");
        add("2", "Forest", "forest.jpg");
        // A new activity is built because the first one loaded before these rows existed.
        activity = open();
        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_not_found).getVisibility());
        View first = item(list(activity), 0);
        assertEquals("Ocean", ((TextView) first.findViewById(R.id.txt_name)).getText().toString());
        // The thumbnail arrives asynchronously, so the test waits for a drawable instead of
        // asserting at once.
        waitFor(() -> ((ImageView) first.findViewById(R.id.img_wallpaper)).getDrawable() != null);
    }

    @Test
    public void removeAsksFirstAndTheListFollows() {
        add("1", "Ocean", "ocean.jpg");
        ActivityCollection activity = open();
        item(list(activity), 0).findViewById(R.id.btn_remove).performClick();
        // The negative button cancels the removal, so the row count must still be 1.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, (int) db.getAllCollectionCount());

        item(list(activity), 0).findViewById(R.id.btn_remove).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The removal reaches the adapter asynchronously. Only after the list is empty are the
        // table count and the empty-state layout checked.
        waitFor(() -> list(activity).getAdapter().getItemCount() == 0);
        assertEquals(0, (int) db.getAllCollectionCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_not_found).getVisibility());
    }

    @Test
    public void startNeedsTwoWallpapers() {
        add("1", "Ocean", "ocean.jpg");
        ActivityCollection activity = open();
        // With only one row, the click must end in the requirements toast and must not open the
        // configuration dialog.
        activity.findViewById(R.id.btn_auto_change_wallpaper).performClick();
        waitFor(() -> app.getString(R.string.msg_collection_requirements).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ConfigDialog"));
    }

    @Test
    public void startSetsTheWallpapersInTurnShowsTheStatusAndStops() throws Exception {
        add("1", "Ocean", "ocean.jpg");
        add("2", "Forest", "forest.jpg");
        ActivityCollection activity = open();
        MaterialButton button = activity.findViewById(R.id.btn_auto_change_wallpaper);
        button.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("ConfigDialog") != null);
        View dialog = ((FragmentDialogConfiguration) activity.getSupportFragmentManager().findFragmentByTag("ConfigDialog")).getView();
        ((Slider) dialog.findViewById(R.id.intervalSeekBar)).setValue(1);
        assertEquals("30 Minutes", ((TextView) dialog.findViewById(R.id.intervalTextView)).getText().toString());
        dialog.findViewById(R.id.rb_home).performClick();
        dialog.findViewById(R.id.btn_start_rotation).performClick();

        waitFor(() -> button.getText().toString().equals(app.getString(R.string.msg_stop_auto_wallpaper_changer)));
        // Starting the rotation must leave exactly two work entries under the rotation tag.
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosByTag("wallpaper_rotation_work").get();
        assertEquals(2, infos.size());
        String info = ((TextView) activity.findViewById(R.id.txt_info)).getText().toString();
        assertTrue(info, info.startsWith("Status: Active\n\nInterval: 30 Minutes"));

        // the run sets a wallpaper of the collection (Ocean is blue, Forest green) on the home screen
        TextView txtInfo = activity.findViewById(R.id.txt_info);
        waitFor(() -> txtInfo.getText().toString().contains("Time Last: "));
        // The colour check passes for either image of the collection, so the test does not depend
        // on which of the two the run chose.
        int pixel = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(5, 5);
        assertTrue(Color.blue(pixel) > Color.red(pixel) || Color.green(pixel) > Color.red(pixel));

        // The info button shows the same status text in a dialog. Both run times must be present,
        // so the dialog is read only once it is showing.
        activity.findViewById(R.id.btn_info).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(latestDialog().findViewById(android.R.id.message));
        String status = ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(status, status.contains("Time Last: ") && status.contains("Time Next (Est): "));
        latestDialog().dismiss();

        // While the rotation runs, the same button stops it, but only after the confirmation
        // dialog's positive button.
        button.performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> button.getText().toString().equals(app.getString(R.string.msg_start_auto_wallpaper_changer)));
        assertEquals(app.getString(R.string.msg_auto_change_wallpaper_stopped), ShadowToast.getTextOfLatestToast());
    }
}
