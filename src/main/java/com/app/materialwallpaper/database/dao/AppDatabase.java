/*
 * A Room database that keeps favorites, collection entries and rewarded unlocks in one file. It is
 * opened once per process through getDb and reached through the single DAO returned by get.
 */
package com.app.materialwallpaper.database.dao;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.app.materialwallpaper.model.Collection;
import com.app.materialwallpaper.model.Rewarded;
import com.app.materialwallpaper.model.Wallpaper;

@Database(entities = {Wallpaper.class, Collection.class, Rewarded.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    // Built on the first getDb call from the application context, so no activity is retained. Both
    // methods are synchronized, so two threads cannot build two databases or two DAOs.
    private static AppDatabase INSTANCE;
    private DAO dao;

    // The screens read the collection on the main thread, so main-thread queries are allowed.
    public static synchronized AppDatabase getDb(Context context) {
        if (INSTANCE == null) {
            INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "material_wallpaper.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return INSTANCE;
    }

    public synchronized DAO get() {
        if (dao == null) {
            // Made lazily once per database; every later call returns this same instance.
            dao = new DAO_Impl(this);
        }
        return dao;
    }
}
