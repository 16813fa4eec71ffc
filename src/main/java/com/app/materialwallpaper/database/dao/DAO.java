/*
 * ActivityWallpaperDetail treats a null getRewarded result as "not unlocked". The count queries
 * return a boxed Integer rather than an int.
 */
package com.app.materialwallpaper.database.dao;

import com.app.materialwallpaper.model.Collection;
import com.app.materialwallpaper.model.Rewarded;
import com.app.materialwallpaper.model.Wallpaper;

import java.util.List;

/**
 * Favorites, rewarded unlocks and the collection, each a table of AppDatabase. DAO_Impl runs these
 * against the database; every call blocks until its statement finishes.
 */
public interface DAO {

    List<Wallpaper> getAllFavorite();

    Integer getAllFavoriteCount();

    Wallpaper getFavorite(String image_id);

    List<Rewarded> getAllRewarded();

    Integer getAllRewardedCount();

    Rewarded getRewarded(String image_id);

    List<Collection> getAllCollection();

    Integer getAllCollectionCount();

    Collection getCollection(String image_id);

    /**
     * Parameter order differs from the Wallpaper constructor's: rewarded comes before last_update
     * here, so arguments must not be copied across in constructor order.
     */
    void addFavorite(long save_date, String image_id, String image_name, String image_thumb, String image_upload, String image_url, String type, String resolution, String size, String mime, int views, int downloads, String featured, String tags, String category_id, String category_name, int rewarded, String last_update);

    void deleteFavorite(String image_id);

    void deleteAllFavorite();

    /**
     * An unlock holds only the id and a time; the mere presence of the row is what unlocks the
     * wallpaper.
     */
    void addRewarded(long save_date, String image_id);

    void deleteRewarded(String image_id);

    void deleteAllRewarded();

    /**
     * Stores only the name, category and display URL, not the full Wallpaper.
     */
    void addCollection(long save_date, String image_id, String image_name, String category, String image_url);

    void deleteCollection(String image_id);

    void deleteAllCollection();
}
