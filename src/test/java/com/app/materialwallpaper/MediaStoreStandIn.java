/*
 * Content provider that the tests register under the authority "media". insert stores the row in
 * an in-memory SQLite table, then writes a cache-dir file path into _data. query reads that table
 * back, and openFile opens the same media-<id> file, so bytes written through openFile are the
 * file that _data names. delete goes by the id in the URI alone; update and getType do nothing.
 */
package com.app.materialwallpaper;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the device's media store, which Robolectric lacks: rows in a table, each with its
 * file; RELATIVE_PATH is kept with a trailing separator, as the media store keeps it.
 */
public class MediaStoreStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create(null) gives an in-memory database, so rows last only as long as this provider
        // instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _display_name TEXT, relative_path TEXT, mime_type TEXT, _data TEXT, collection TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // "Pictures/Material Wallpaper" is stored as "Pictures/Material Wallpaper/", the value
        // ApplyTest expects to read back.
        row.put("relative_path", values.getAsString("relative_path") + "/");
        // The collection column records which URI the row was inserted under.
        row.put("collection", uri.toString());
        long id = db.insert("media", null, row);
        // The file name needs the row id, which exists only after the insert, hence the second
        // write through update.
        File file = new File(getContext().getCacheDir(), "media-" + id);
        row.clear();
        row.put("_data", file.getAbsolutePath());
        db.update("media", row, "_id=" + id, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("media", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), "media-" + ContentUris.parseId(uri)),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // selection and its arguments are ignored: only the id at the end of the URI picks the
        // row.
        return db.delete("media", "_id=" + ContentUris.parseId(uri), null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
