/*
 * Runs SQL against favourite_station for FavouriteStationDao and maps rows to StationEntity. The
 * constructor prepares reusable statements bound to the given database. deleteAll and
 * deleteByEvseIds borrow one of these statements, run it inside a transaction and hand it back.
 * getAll runs a pooled query and copies each cursor row into a new entity. Every public method
 * checks that it runs off the main thread before touching the database.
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

import de.velrato.boschsi.chargeandpay.android.shared.room.entity.StationEntity;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class FavouriteStationDaoImpl implements FavouriteStationDao {
  private final RoomDatabase __db;

  /**
   * Reusable compiled statement: acquire hands out the cached statement and release returns it for
   * the next call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByEvseIds;

  public FavouriteStationDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    new EntityInsertionAdapter<StationEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a stationId of 0 into NULL so SQLite assigns the next key; a nonzero
        // id that already exists makes the insert abort.
        return "INSERT OR ABORT INTO `favourite_station` (`_id`,`date_added`,`evse_ids`,`latitude`,`longitude`,`station_address`,`station_name`,`station_provider`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StationEntity value) {
        stmt.bindLong(1, value.stationId);
        // A null getter result is bound as NULL in each nullable TEXT column; latitude and
        // longitude are primitive doubles and are always bound.
        if (value.getDateAdded() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDateAdded());
        }
        if (value.getEvseIds() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getEvseIds());
        }
        stmt.bindDouble(4, value.getLatitude());
        stmt.bindDouble(5, value.getLongitude());
        if (value.getStationAddress() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStationAddress());
        }
        if (value.getStationName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStationName());
        }
        if (value.getStationProvider() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getStationProvider());
        }
      }
    };
    new EntityDeletionOrUpdateAdapter<StationEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `favourite_station` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StationEntity value) {
        stmt.bindLong(1, value.stationId);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM favourite_station";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByEvseIds = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM favourite_station WHERE evse_ids = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE favourite_station SET date_added= ? WHERE _id= ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM favourite_station WHERE _id  NOT IN (SELECT _id FROM favourite_station ORDER BY _id DESC LIMIT 10)";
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
      // Both steps run in finally, so the statement goes back to the cache and the transaction
      // closes even when the delete throws.
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int deleteByEvseIds(String evseIds) {
    __db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByEvseIds.acquire();
    // A null argument binds NULL, and evse_ids = NULL never matches in SQL, so null deletes
    // nothing and returns 0.
    if (evseIds == null) {
      _stmt.bindNull(1);
    } else {
      // The match is on the whole stored string; a value that is only part of a stored evse_ids
      // string deletes nothing.
      _stmt.bindString(1, evseIds);
    }
    __db.beginTransaction();
    try {
      // Can exceed 1, because evse_ids has no unique constraint and several rows may hold the same
      // string.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByEvseIds.release(_stmt);
    }
  }

  @Override
  public List<StationEntity> getAll() {
    // No ORDER BY, so the rows come back in whatever order SQLite returns them.
    final String _sql = "SELECT * FROM favourite_station";
    // Borrowed from Room's query pool with zero arguments; released in finally together with the
    // cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are found once by name before the loop, and a missing column throws
      // instead of reading wrong data.
      final int _cursorIndexOf_id = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfDateAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
      final int _cursorIndexOfEvseIds = CursorUtil.getColumnIndexOrThrow(_cursor, "evse_ids");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfStationAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "station_address");
      final int _cursorIndexOfStationName = CursorUtil.getColumnIndexOrThrow(_cursor, "station_name");
      final int _cursorIndexOfStationProvider = CursorUtil.getColumnIndexOrThrow(_cursor, "station_provider");
      // Presized to the row count; an empty table yields an empty list, never null.
      final List<StationEntity> _result = new ArrayList<StationEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final StationEntity _item;
        _item = new StationEntity();
        final long _tmpStationId;
        // _id is NOT NULL, so getLong always reads a stored key, which is set on the field
        // directly.
        _tmpStationId = _cursor.getLong(_cursorIndexOf_id);
        _item.stationId = _tmpStationId;
        final String _tmpDateAdded;
        // getString returns null for a NULL cell, and the setter receives that null unchanged.
        _tmpDateAdded = _cursor.getString(_cursorIndexOfDateAdded);
        _item.setDateAdded(_tmpDateAdded);
        final String _tmpEvseIds;
        _tmpEvseIds = _cursor.getString(_cursorIndexOfEvseIds);
        _item.setEvseIds(_tmpEvseIds);
        final double _tmpLatitude;
        // latitude is REAL NOT NULL, so getDouble always reads a stored value.
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final String _tmpStationAddress;
        _tmpStationAddress = _cursor.getString(_cursorIndexOfStationAddress);
        _item.setStationAddress(_tmpStationAddress);
        final String _tmpStationName;
        _tmpStationName = _cursor.getString(_cursorIndexOfStationName);
        _item.setStationName(_tmpStationName);
        final String _tmpStationProvider;
        _tmpStationProvider = _cursor.getString(_cursorIndexOfStationProvider);
        _item.setStationProvider(_tmpStationProvider);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closed in finally, so the cursor and the pooled query are released even if mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
