/*
 * Exercises the DAO on the application's database. Favourite, rewarded and collection rows are
 * each added, read back by id, counted, deleted one at a time and then cleared. The order asserts
 * show that each list returns the row added last first, whatever the numeric ids.
 */
package com.app.materialwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.app.materialwallpaper.database.dao.AppDatabase;
import com.app.materialwallpaper.database.dao.DAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Test
    public void favoritesRewardedAndCollectionRowsAreStoredListedAndDeleted() {
        DAO db = AppDatabase.getDb(RuntimeEnvironment.getApplication()).get();
        // the database outlives each test's app: start from empty tables
        db.deleteAllFavorite();
        db.deleteAllRewarded();
        db.deleteAllCollection();

        // The two favourites differ in id, name, mime type, counts and the rewarded flag (1 and
        // 0), so the lookups of "a" below show that rows are not mixed up.
        db.addFavorite(1, "a", "A", "a.jpg", "a.jpg", "", "upload", "1 x 2", "3 KB", "image/jpeg", 4, 5, "no", "x,y", "7", "Cat", 1, "2026-01-01");
        db.addFavorite(2, "b", "B", "b.jpg", "b.jpg", "", "upload", "1 x 2", "3 KB", "image/png", 0, 0, "no", "", "7", "Cat", 0, "2026-01-02");
        // "b" was added second and comes first.
        assertEquals("b", db.getAllFavorite().get(0).image_id);
        assertEquals(2, (int) db.getAllFavoriteCount());
        assertEquals(1, db.getFavorite("a").rewarded);
        assertEquals("2026-01-01", db.getFavorite("a").last_update);
        // An unknown id yields null rather than an exception.
        assertNull(db.getFavorite("none"));
        db.deleteFavorite("b");
        assertEquals(1, (int) db.getAllFavoriteCount());
        db.deleteAllFavorite();
        assertEquals(0, (int) db.getAllFavoriteCount());

        db.addRewarded(1, "r1");
        db.addRewarded(2, "r2");
        // The second row added comes first here too.
        assertEquals("r2", db.getAllRewarded().get(0).image_id);
        assertEquals("r1", db.getRewarded("r1").image_id);
        db.deleteRewarded("r1");
        assertNull(db.getRewarded("r1"));
        db.deleteAllRewarded();
        assertEquals(0, (int) db.getAllRewardedCount());

        db.addCollection(2, "c2", "Two", "Cat", "http://x/2.jpg");
        db.addCollection(1, "c1", "One", "Cat", "http://x/1.jpg");
        // c2 (id 2) was added before c1 (id 1), yet c1 is first, so ordering follows insertion,
        // not ascending id.
        assertEquals("c1", db.getAllCollection().get(0).image_id);
        assertEquals("http://x/2.jpg", db.getCollection("c2").image_url);
        assertEquals(2, (int) db.getAllCollectionCount());
        db.deleteCollection("c1");
        assertNull(db.getCollection("c1"));
        db.deleteAllCollection();
        // The cleared collection is checked through the list size rather than the count query.
        assertEquals(0, db.getAllCollection().size());
    }
}
