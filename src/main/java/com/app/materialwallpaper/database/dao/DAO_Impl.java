/*
 * Reads and writes three SQLite tables (tbl_favorite, tbl_rewarded and tbl_collection) through a
 * RoomDatabase handed in at construction, and maps their rows to Wallpaper, Rewarded and
 * Collection objects. Every overriding method follows the same path. It hands a lambda to
 * DBUtil.performBlocking, which supplies a connection; the lambda prepares one SQL statement,
 * binds any parameters by 1-based index, steps through the rows and closes the statement in a
 * finally block. Queries ask for a read-only connection outside a transaction, while inserts and
 * deletes ask for a writable one inside a transaction. The only shared state is the database
 * reference, and no method needs another to have been called first.
 */
package com.app.materialwallpaper.database.dao;

import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.app.materialwallpaper.model.Collection;
import com.app.materialwallpaper.model.Rewarded;
import com.app.materialwallpaper.model.Wallpaper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each column is found by its name rather than by its position. As a result, SELECT * keeps
 * mapping correctly if the table's columns are reordered, but a renamed or dropped column makes
 * the lookup throw.
 */
public final class DAO_Impl implements DAO {
  /**
   * Every query and write borrows a connection from this database through DBUtil.performBlocking;
   * it is never reassigned after construction.
   */
  private final RoomDatabase __db;

  /**
   * Only stores the reference; no connection is taken until the first query or write.
   */
  public DAO_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<Wallpaper> getAllFavorite() {
    // Favorites come back newest first because saved_date is sorted descending. Rows with an equal
    // saved_date come back in an order SQLite does not fix.
    final String _sql = "SELECT * FROM tbl_favorite ORDER BY saved_date DESC";
    // The arguments true, false request a read-only connection with no transaction. The call
    // blocks the calling thread until the lambda returns the finished list.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Column indexes are resolved once, before stepping, and reused for every row.
        // getColumnIndexOrThrow throws if the result lacks a name, so a schema missing any of
        // these 18 columns fails here instead of reading the wrong field.
        final int _columnIndexOfSavedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "saved_date");
        final int _columnIndexOfImageId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_id");
        final int _columnIndexOfImageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_name");
        final int _columnIndexOfImageThumb = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_thumb");
        final int _columnIndexOfImageUpload = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_upload");
        final int _columnIndexOfImageUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_url");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfResolution = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "resolution");
        final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
        final int _columnIndexOfMime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mime");
        final int _columnIndexOfViews = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "views");
        final int _columnIndexOfDownloads = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "downloads");
        final int _columnIndexOfFeatured = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "featured");
        final int _columnIndexOfTags = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tags");
        final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category_id");
        final int _columnIndexOfCategoryName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category_name");
        final int _columnIndexOfLastUpdate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_update");
        final int _columnIndexOfRewarded = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rewarded");
        // The list starts empty, so a table with no rows yields an empty list rather than null.
        final List<Wallpaper> _result = new ArrayList<Wallpaper>();
        // step() moves to the next row and returns false once the rows run out, which ends the
        // loop.
        while (_stmt.step()) {
          final Wallpaper _item;
          final long _tmpSaved_date;
          // saved_date is read as a primitive long with no null check, so a NULL stored there
          // reads as 0 under SQLite's conversion rules.
          _tmpSaved_date = _stmt.getLong(_columnIndexOfSavedDate);
          final String _tmpImage_id;
          // Each text column is checked with isNull first, so a stored NULL becomes a Java null
          // instead of being read as text.
          if (_stmt.isNull(_columnIndexOfImageId)) {
            _tmpImage_id = null;
          } else {
            _tmpImage_id = _stmt.getText(_columnIndexOfImageId);
          }
          final String _tmpImage_name;
          if (_stmt.isNull(_columnIndexOfImageName)) {
            _tmpImage_name = null;
          } else {
            _tmpImage_name = _stmt.getText(_columnIndexOfImageName);
          }
          final String _tmpImage_thumb;
          if (_stmt.isNull(_columnIndexOfImageThumb)) {
            _tmpImage_thumb = null;
          } else {
            _tmpImage_thumb = _stmt.getText(_columnIndexOfImageThumb);
          }
          final String _tmpImage_upload;
          if (_stmt.isNull(_columnIndexOfImageUpload)) {
            _tmpImage_upload = null;
          } else {
            _tmpImage_upload = _stmt.getText(_columnIndexOfImageUpload);
          }
          final String _tmpImage_url;
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImage_url = null;
          } else {
            _tmpImage_url = _stmt.getText(_columnIndexOfImageUrl);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpResolution;
          if (_stmt.isNull(_columnIndexOfResolution)) {
            _tmpResolution = null;
          } else {
            _tmpResolution = _stmt.getText(_columnIndexOfResolution);
          }
          final String _tmpSize;
          if (_stmt.isNull(_columnIndexOfSize)) {
            _tmpSize = null;
          } else {
            _tmpSize = _stmt.getText(_columnIndexOfSize);
          }
          final String _tmpMime;
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null;
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime);
          }
          final int _tmpViews;
          // Counts are read as 64-bit values and narrowed to int, so a value above
          // Integer.MAX_VALUE wraps. For example, 3000000000 becomes -1294967296. A NULL here
          // reads as 0.
          _tmpViews = (int) (_stmt.getLong(_columnIndexOfViews));
          final int _tmpDownloads;
          _tmpDownloads = (int) (_stmt.getLong(_columnIndexOfDownloads));
          final String _tmpFeatured;
          if (_stmt.isNull(_columnIndexOfFeatured)) {
            _tmpFeatured = null;
          } else {
            _tmpFeatured = _stmt.getText(_columnIndexOfFeatured);
          }
          final String _tmpTags;
          if (_stmt.isNull(_columnIndexOfTags)) {
            _tmpTags = null;
          } else {
            _tmpTags = _stmt.getText(_columnIndexOfTags);
          }
          final String _tmpCategory_id;
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategory_id = null;
          } else {
            _tmpCategory_id = _stmt.getText(_columnIndexOfCategoryId);
          }
          final String _tmpCategory_name;
          if (_stmt.isNull(_columnIndexOfCategoryName)) {
            _tmpCategory_name = null;
          } else {
            _tmpCategory_name = _stmt.getText(_columnIndexOfCategoryName);
          }
          final String _tmpLast_update;
          if (_stmt.isNull(_columnIndexOfLastUpdate)) {
            _tmpLast_update = null;
          } else {
            _tmpLast_update = _stmt.getText(_columnIndexOfLastUpdate);
          }
          final int _tmpRewarded;
          // rewarded is narrowed the same way and, like views and downloads, is read without a
          // null check.
          _tmpRewarded = (int) (_stmt.getLong(_columnIndexOfRewarded));
          // The arguments are positional, so their order must match the Wallpaper constructor,
          // where last_update comes before rewarded; addFavorite takes those two the other way
          // round. Swapping two String arguments would still compile and silently mix up fields.
          _item = new Wallpaper(_tmpSaved_date,_tmpImage_id,_tmpImage_name,_tmpImage_thumb,_tmpImage_upload,_tmpImage_url,_tmpType,_tmpResolution,_tmpSize,_tmpMime,_tmpViews,_tmpDownloads,_tmpFeatured,_tmpTags,_tmpCategory_id,_tmpCategory_name,_tmpLast_update,_tmpRewarded);
          _result.add(_item);
        }
        // The list is complete before the finally block closes the statement, so it stays usable
        // after the return.
        return _result;
      } finally {
        // Closing in finally releases the prepared statement even when a column lookup or a read
        // throws.
        _stmt.close();
      }
    });
  }

  @Override
  public Integer getAllFavoriteCount() {
    // COUNT(image_id) counts only rows whose image_id is not NULL. Three rows, one of them with a
    // NULL id, give 2.
    final String _sql = "SELECT COUNT(image_id) FROM tbl_favorite";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        // An aggregate with no GROUP BY yields one row, so the count is read from column index 0
        // after the first step.
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            // The count is narrowed from long to int and boxed, so that both null branches can be
            // expressed in the Integer return type.
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Wallpaper getFavorite(final String image_id) {
    // LIMIT 1 stops after the first match. If several rows share the image_id, which one comes
    // back is not fixed, because there is no ORDER BY.
    final String _sql = "SELECT * FROM tbl_favorite WHERE image_id = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Parameter indexes start at 1. Binding NULL turns the condition into image_id = NULL,
        // which is never true in SQL, so a null argument always returns null.
        int _argIndex = 1;
        if (image_id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, image_id);
        }
        // The column names are known as soon as the statement is prepared, so looking up indexes
        // after binding and before step() gives the same result as doing it before binding.
        final int _columnIndexOfSavedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "saved_date");
        final int _columnIndexOfImageId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_id");
        final int _columnIndexOfImageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_name");
        final int _columnIndexOfImageThumb = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_thumb");
        final int _columnIndexOfImageUpload = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_upload");
        final int _columnIndexOfImageUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_url");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfResolution = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "resolution");
        final int _columnIndexOfSize = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "size");
        final int _columnIndexOfMime = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mime");
        final int _columnIndexOfViews = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "views");
        final int _columnIndexOfDownloads = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "downloads");
        final int _columnIndexOfFeatured = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "featured");
        final int _columnIndexOfTags = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "tags");
        final int _columnIndexOfCategoryId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category_id");
        final int _columnIndexOfCategoryName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category_name");
        final int _columnIndexOfLastUpdate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_update");
        final int _columnIndexOfRewarded = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "rewarded");
        final Wallpaper _result;
        // Only one step is taken. True means a matching row exists and is mapped; false means
        // there is no match and the method returns null.
        if (_stmt.step()) {
          final long _tmpSaved_date;
          _tmpSaved_date = _stmt.getLong(_columnIndexOfSavedDate);
          final String _tmpImage_id;
          if (_stmt.isNull(_columnIndexOfImageId)) {
            _tmpImage_id = null;
          } else {
            _tmpImage_id = _stmt.getText(_columnIndexOfImageId);
          }
          final String _tmpImage_name;
          if (_stmt.isNull(_columnIndexOfImageName)) {
            _tmpImage_name = null;
          } else {
            _tmpImage_name = _stmt.getText(_columnIndexOfImageName);
          }
          final String _tmpImage_thumb;
          if (_stmt.isNull(_columnIndexOfImageThumb)) {
            _tmpImage_thumb = null;
          } else {
            _tmpImage_thumb = _stmt.getText(_columnIndexOfImageThumb);
          }
          final String _tmpImage_upload;
          if (_stmt.isNull(_columnIndexOfImageUpload)) {
            _tmpImage_upload = null;
          } else {
            _tmpImage_upload = _stmt.getText(_columnIndexOfImageUpload);
          }
          final String _tmpImage_url;
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _tmpImage_url = null;
          } else {
            _tmpImage_url = _stmt.getText(_columnIndexOfImageUrl);
          }
          final String _tmpType;
          if (_stmt.isNull(_columnIndexOfType)) {
            _tmpType = null;
          } else {
            _tmpType = _stmt.getText(_columnIndexOfType);
          }
          final String _tmpResolution;
          if (_stmt.isNull(_columnIndexOfResolution)) {
            _tmpResolution = null;
          } else {
            _tmpResolution = _stmt.getText(_columnIndexOfResolution);
          }
          final String _tmpSize;
          if (_stmt.isNull(_columnIndexOfSize)) {
            _tmpSize = null;
          } else {
            _tmpSize = _stmt.getText(_columnIndexOfSize);
          }
          final String _tmpMime;
          if (_stmt.isNull(_columnIndexOfMime)) {
            _tmpMime = null;
          } else {
            _tmpMime = _stmt.getText(_columnIndexOfMime);
          }
          final int _tmpViews;
          _tmpViews = (int) (_stmt.getLong(_columnIndexOfViews));
          final int _tmpDownloads;
          _tmpDownloads = (int) (_stmt.getLong(_columnIndexOfDownloads));
          final String _tmpFeatured;
          if (_stmt.isNull(_columnIndexOfFeatured)) {
            _tmpFeatured = null;
          } else {
            _tmpFeatured = _stmt.getText(_columnIndexOfFeatured);
          }
          final String _tmpTags;
          if (_stmt.isNull(_columnIndexOfTags)) {
            _tmpTags = null;
          } else {
            _tmpTags = _stmt.getText(_columnIndexOfTags);
          }
          final String _tmpCategory_id;
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategory_id = null;
          } else {
            _tmpCategory_id = _stmt.getText(_columnIndexOfCategoryId);
          }
          final String _tmpCategory_name;
          if (_stmt.isNull(_columnIndexOfCategoryName)) {
            _tmpCategory_name = null;
          } else {
            _tmpCategory_name = _stmt.getText(_columnIndexOfCategoryName);
          }
          final String _tmpLast_update;
          if (_stmt.isNull(_columnIndexOfLastUpdate)) {
            _tmpLast_update = null;
          } else {
            _tmpLast_update = _stmt.getText(_columnIndexOfLastUpdate);
          }
          final int _tmpRewarded;
          _tmpRewarded = (int) (_stmt.getLong(_columnIndexOfRewarded));
          // This is the same positional mapping as in getAllFavorite, so any change to the
          // Wallpaper constructor must be mirrored in both places.
          _result = new Wallpaper(_tmpSaved_date,_tmpImage_id,_tmpImage_name,_tmpImage_thumb,_tmpImage_upload,_tmpImage_url,_tmpType,_tmpResolution,_tmpSize,_tmpMime,_tmpViews,_tmpDownloads,_tmpFeatured,_tmpTags,_tmpCategory_id,_tmpCategory_name,_tmpLast_update,_tmpRewarded);
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<Rewarded> getAllRewarded() {
    // Rewarded entries come back newest first, ordered by the saved_date passed to addRewarded.
    final String _sql = "SELECT * FROM tbl_rewarded ORDER BY saved_date DESC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Only saved_date and image_id are mapped, and any other columns in the result are
        // ignored.
        final int _columnIndexOfSavedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "saved_date");
        final int _columnIndexOfImageId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_id");
        final List<Rewarded> _result = new ArrayList<Rewarded>();
        while (_stmt.step()) {
          final Rewarded _item;
          // Rewarded is built with its no-argument constructor and its fields are assigned
          // directly, unlike the constructor path used for Wallpaper.
          _item = new Rewarded();
          _item.saved_date = _stmt.getLong(_columnIndexOfSavedDate);
          if (_stmt.isNull(_columnIndexOfImageId)) {
            _item.image_id = null;
          } else {
            _item.image_id = _stmt.getText(_columnIndexOfImageId);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Integer getAllRewardedCount() {
    // Counts rows with a non-NULL image_id and reads the result exactly as getAllFavoriteCount
    // does.
    final String _sql = "SELECT COUNT(image_id) FROM tbl_rewarded";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Rewarded getRewarded(final String image_id) {
    // Looks up one row by image_id; as in getFavorite, a null argument never matches and yields
    // null.
    final String _sql = "SELECT * FROM tbl_rewarded WHERE image_id = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (image_id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, image_id);
        }
        final int _columnIndexOfSavedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "saved_date");
        final int _columnIndexOfImageId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_id");
        final Rewarded _result;
        // A non-null result means at least one row with this image_id exists, so this lookup also
        // works as a membership test.
        if (_stmt.step()) {
          _result = new Rewarded();
          _result.saved_date = _stmt.getLong(_columnIndexOfSavedDate);
          if (_stmt.isNull(_columnIndexOfImageId)) {
            _result.image_id = null;
          } else {
            _result.image_id = _stmt.getText(_columnIndexOfImageId);
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public List<Collection> getAllCollection() {
    // Unlike the favorite and rewarded lists, collections are ordered oldest first.
    final String _sql = "SELECT * FROM tbl_collection ORDER BY saved_date ASC";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final int _columnIndexOfSavedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "saved_date");
        final int _columnIndexOfImageId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_id");
        final int _columnIndexOfImageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_name");
        final int _columnIndexOfCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category");
        final int _columnIndexOfImageUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_url");
        // An empty tbl_collection gives an empty list, not null.
        final List<Collection> _result = new ArrayList<Collection>();
        while (_stmt.step()) {
          final Collection _item;
          // Fields are assigned one by one. saved_date reads as 0 if stored as NULL, and each text
          // column maps NULL to a Java null.
          _item = new Collection();
          _item.saved_date = _stmt.getLong(_columnIndexOfSavedDate);
          if (_stmt.isNull(_columnIndexOfImageId)) {
            _item.image_id = null;
          } else {
            _item.image_id = _stmt.getText(_columnIndexOfImageId);
          }
          if (_stmt.isNull(_columnIndexOfImageName)) {
            _item.image_name = null;
          } else {
            _item.image_name = _stmt.getText(_columnIndexOfImageName);
          }
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _item.category = null;
          } else {
            _item.category = _stmt.getText(_columnIndexOfCategory);
          }
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _item.image_url = null;
          } else {
            _item.image_url = _stmt.getText(_columnIndexOfImageUrl);
          }
          _result.add(_item);
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Integer getAllCollectionCount() {
    // Same counting rule as the other counts: rows whose image_id is NULL are not counted.
    final String _sql = "SELECT COUNT(image_id) FROM tbl_collection";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        final Integer _result;
        if (_stmt.step()) {
          final Integer _tmp;
          if (_stmt.isNull(0)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(0));
          }
          _result = _tmp;
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public Collection getCollection(final String image_id) {
    // Single-row lookup. A bound NULL matches nothing, and with duplicate ids the row returned is
    // not fixed.
    final String _sql = "SELECT * FROM tbl_collection WHERE image_id = ? LIMIT 1";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (image_id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, image_id);
        }
        final int _columnIndexOfSavedDate = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "saved_date");
        final int _columnIndexOfImageId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_id");
        final int _columnIndexOfImageName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_name");
        final int _columnIndexOfCategory = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "category");
        final int _columnIndexOfImageUrl = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "image_url");
        final Collection _result;
        if (_stmt.step()) {
          _result = new Collection();
          _result.saved_date = _stmt.getLong(_columnIndexOfSavedDate);
          if (_stmt.isNull(_columnIndexOfImageId)) {
            _result.image_id = null;
          } else {
            _result.image_id = _stmt.getText(_columnIndexOfImageId);
          }
          if (_stmt.isNull(_columnIndexOfImageName)) {
            _result.image_name = null;
          } else {
            _result.image_name = _stmt.getText(_columnIndexOfImageName);
          }
          if (_stmt.isNull(_columnIndexOfCategory)) {
            _result.category = null;
          } else {
            _result.category = _stmt.getText(_columnIndexOfCategory);
          }
          if (_stmt.isNull(_columnIndexOfImageUrl)) {
            _result.image_url = null;
          } else {
            _result.image_url = _stmt.getText(_columnIndexOfImageUrl);
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void addFavorite(final long save_date, final String image_id, final String image_name,
      final String image_thumb, final String image_upload, final String image_url,
      final String type, final String resolution, final String size, final String mime,
      final int views, final int downloads, final String featured, final String tags,
      final String category_id, final String category_name, final int rewarded,
      final String last_update) {
    // Columns are named explicitly, so the 18 placeholders follow this list rather than the
    // table's declared order. rewarded is the 17th value and last_update the 18th, which matches
    // this method's parameter order.
    final String _sql = "INSERT INTO tbl_favorite (saved_date,image_id,image_name,image_thumb,image_upload,image_url,type,resolution,size,mime,views,downloads,featured,tags,category_id,category_name,rewarded,last_update) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    // The arguments false, true request a writable connection inside a transaction. If step()
    // throws, the insert is rolled back instead of being committed.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // _argIndex is set explicitly before each bind so every value lands on its own
        // placeholder. If a column is added to the middle of the SQL, every later index must shift
        // by one.
        int _argIndex = 1;
        // The save_date parameter is written to the saved_date column, which the list queries sort
        // on.
        _stmt.bindLong(_argIndex, save_date);
        _argIndex = 2;
        if (image_id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, image_id);
        }
        _argIndex = 3;
        if (image_name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, image_name);
        }
        _argIndex = 4;
        if (image_thumb == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, image_thumb);
        }
        _argIndex = 5;
        if (image_upload == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, image_upload);
        }
        _argIndex = 6;
        if (image_url == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, image_url);
        }
        _argIndex = 7;
        if (type == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, type);
        }
        _argIndex = 8;
        if (resolution == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, resolution);
        }
        _argIndex = 9;
        if (size == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, size);
        }
        _argIndex = 10;
        if (mime == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, mime);
        }
        _argIndex = 11;
        // The int counts are widened to long for binding, so nothing is narrowed on the way in;
        // narrowing happens only when they are read back.
        _stmt.bindLong(_argIndex, views);
        _argIndex = 12;
        _stmt.bindLong(_argIndex, downloads);
        _argIndex = 13;
        if (featured == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, featured);
        }
        _argIndex = 14;
        if (tags == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, tags);
        }
        _argIndex = 15;
        if (category_id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, category_id);
        }
        _argIndex = 16;
        if (category_name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, category_name);
        }
        _argIndex = 17;
        // rewarded is bound as an integer, and getAllFavorite reads it back as an int.
        _stmt.bindLong(_argIndex, rewarded);
        _argIndex = 18;
        if (last_update == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, last_update);
        }
        // One step executes the insert. No row is returned, and the new row id is not read.
        _stmt.step();
      } finally {
        _stmt.close();
      }
      // performBlocking's block must return a value. The write has no result, so null is returned
      // and discarded by the void method.
      return null;
    });
  }

  @Override
  public void deleteFavorite(final String image_id) {
    // Removes every row whose image_id equals the argument, so duplicates are all deleted
    // together. A null argument matches and deletes nothing.
    final String _sql = "DELETE FROM tbl_favorite WHERE image_id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (image_id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, image_id);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void deleteAllFavorite() {
    // With no WHERE clause this clears all favorites in one statement inside a transaction; an
    // empty table is simply left empty.
    final String _sql = "DELETE FROM tbl_favorite";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void addRewarded(final long save_date, final String image_id) {
    // Stores only a timestamp and an id. The caller supplies save_date, and getAllRewarded later
    // sorts by it.
    final String _sql = "INSERT INTO tbl_rewarded (saved_date, image_id) VALUES (?, ?)";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, save_date);
        _argIndex = 2;
        if (image_id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, image_id);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void deleteRewarded(final String image_id) {
    // Deletes all rows with a matching image_id; a null argument matches none.
    final String _sql = "DELETE FROM tbl_rewarded WHERE image_id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (image_id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, image_id);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void deleteAllRewarded() {
    // Empties tbl_rewarded completely in a single transactional statement.
    final String _sql = "DELETE FROM tbl_rewarded";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void addCollection(final long save_date, final String image_id, final String image_name,
      final String category, final String image_url) {
    // The five placeholders follow the listed columns in order: saved_date, image_id, image_name,
    // category, then image_url.
    final String _sql = "INSERT INTO tbl_collection (saved_date, image_id, image_name, category, image_url) VALUES (?, ?, ?, ?, ?)";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, save_date);
        _argIndex = 2;
        if (image_id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, image_id);
        }
        _argIndex = 3;
        if (image_name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, image_name);
        }
        _argIndex = 4;
        if (category == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, category);
        }
        _argIndex = 5;
        if (image_url == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, image_url);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void deleteCollection(final String image_id) {
    // Deletes every collection row with this image_id; a null argument deletes nothing.
    final String _sql = "DELETE FROM tbl_collection WHERE image_id = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (image_id == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, image_id);
        }
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  @Override
  public void deleteAllCollection() {
    // Empties tbl_collection completely in a single transactional statement.
    final String _sql = "DELETE FROM tbl_collection";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        _stmt.step();
      } finally {
        _stmt.close();
      }
      return null;
    });
  }

  /**
   * Returns an empty list because every column is read and written as a long, int or String, and
   * none of these needs a type converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
