/*
 * Runs SQL against searched_place for SearchedPlaceDao and converts between rows and
 * ConnectorEntity. The constructor builds an insertion adapter and three reusable statements over
 * the shared database. Write methods borrow the adapter or a statement, run it in a transaction
 * and hand it back; read methods run pooled queries and copy the cursor into plain values or
 * entities. Each public method checks that it runs off the main thread first. insertAll never
 * removes old rows on its own; a separate trimToLatest call bounds the table.
 */
package de.velrato.boschsi.chargeandpay.android.shared.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import de.velrato.boschsi.chargeandpay.android.shared.room.entity.ConnectorEntity;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class SearchedPlaceDaoImpl implements SearchedPlaceDao {
  private final RoomDatabase __db;

  /**
   * One prepared insert, reused for every entity in a batch.
   */
  private final EntityInsertionAdapter<ConnectorEntity> __insertionAdapterOfSearchedPlace;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOftrimToLatest;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSearchedDatetime;

  public SearchedPlaceDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearchedPlace = new EntityInsertionAdapter<ConnectorEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite picks the next key; OR ABORT makes a
        // nonzero id that already exists throw.
        return "INSERT OR ABORT INTO `searched_place` (`_id`,`place_id`,`address`,`name`,`latitude`,`longitude`,`searched_datetime`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConnectorEntity value) {
        // Bind positions follow the column list in the query: 1 is _id and 7 is searched_datetime.
        stmt.bindLong(1, value.id);
        if (value.getPlaceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPlaceId());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAddress());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        // Coordinates are primitive doubles matching the REAL NOT NULL columns, so they never bind
        // as NULL.
        stmt.bindDouble(5, value.getLatitude());
        stmt.bindDouble(6, value.getLongitude());
        if (value.getSearchedDatetime() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getSearchedDatetime());
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<ConnectorEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `searched_place` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConnectorEntity value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM searched_place";
        return _query;
      }
    };
    this.__preparedStmtOftrimToLatest = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Keeps the rows with the ten highest _id values. For example, with ids 1 to 13, rows 1, 2
        // and 3 are deleted; with ten or fewer rows, nothing is.
        final String _query = "DELETE FROM searched_place WHERE _id  NOT IN (SELECT _id FROM searched_place ORDER BY _id DESC LIMIT 10)";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSearchedDatetime = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Updates every row carrying that place_id, since place_id has no unique constraint.
        final String _query = "UPDATE searched_place SET searched_datetime= ? WHERE place_id= ?";
        return _query;
      }
    };
  }


  @Override
  public int deleteAll() {
    // Fails before any statement is borrowed or any transaction is opened.
    __db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Number of rows removed; 0 on an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Runs in finally, so the statement goes back to the cache even when the delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int count() {
    // COUNT(*) returns one row even for an empty table, where the value read is 0.
    final String _sql = "SELECT COUNT(*) FROM searched_place";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String findPlaceId(String place_id) {
    // Returns the matched place_id itself, so a non-null result means a row with that id exists;
    // LIMIT 1 stops at the first of any duplicates.
    final String _sql = "SELECT place_id FROM searched_place WHERE place_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds NULL, which matches no row, so the result is null.
    if (place_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, place_id);
    }
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void trimToLatest() {
    __db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = __preparedStmtOftrimToLatest.acquire();
    __db.beginTransaction();
    try {
      // The deleted-row count is discarded, so callers cannot tell how many rows were trimmed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // The transaction ends before the statement returns to the cache, even when the delete
      // throws.
      __db.endTransaction();
      __preparedStmtOftrimToLatest.release(_stmt);
    }
  }

  @Override
  public void insertAll(List<ConnectorEntity> places) {
    __db.assertNotMainThread();
    // All entities go in one transaction: if any insert throws, the rollback in endTransaction
    // drops the whole batch, including entities earlier in the list.
    __db.beginTransaction();
    try {
      // Each entity is bound and executed in list order; an empty list inserts nothing and still
      // commits.
      __insertionAdapterOfSearchedPlace.insert(places);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateSearchedDatetime(String searchedDatetime, String placeId) {
    __db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSearchedDatetime.acquire();
    int _argIndex = 1;
    // Both arguments are bound before the transaction opens; a null placeId binds NULL, matches no
    // row and updates nothing.
    if (searchedDatetime == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, searchedDatetime);
    }
    _argIndex = 2;
    if (placeId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, placeId);
    }
    __db.beginTransaction();
    try {
      // The updated-row count is discarded, so a place_id with no row passes silently.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateSearchedDatetime.release(_stmt);
    }
  }

  @Override
  public List<ConnectorEntity> getAll() {
    // Sorts by comparing the datetime strings, so the order is by time only when stored strings
    // sort that way, as year-first formats do; rows with NULL searched_datetime come last.
    final String _sql = "SELECT * FROM searched_place ORDER BY searched_datetime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are found once by name; a missing column throws before any row is read.
      final int _cursorIndexOf_id = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "place_id");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfSearchedDatetime = CursorUtil.getColumnIndexOrThrow(_cursor, "searched_datetime");
      // Presized to the row count; an empty table yields an empty list, never null.
      final List<ConnectorEntity> _result = new ArrayList<ConnectorEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ConnectorEntity _item;
        _item = new ConnectorEntity();
        final long _tmp_id;
        _tmp_id = _cursor.getLong(_cursorIndexOf_id);
        // id is set on the field directly; the other columns go through setters, and a NULL text
        // cell arrives as null.
        _item.id = _tmp_id;
        final String _tmpPlace_id;
        _tmpPlace_id = _cursor.getString(_cursorIndexOfPlaceId);
        _item.setPlaceId(_tmpPlace_id);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        _item.setAddress(_tmpAddress);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final String _tmpSearchedDatetime;
        _tmpSearchedDatetime = _cursor.getString(_cursorIndexOfSearchedDatetime);
        _item.setSearchedDatetime(_tmpSearchedDatetime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and pooled query are released in finally, even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
