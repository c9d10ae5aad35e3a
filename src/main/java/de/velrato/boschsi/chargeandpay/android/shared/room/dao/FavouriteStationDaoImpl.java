package de.velrato.boschsi.chargeandpay.android.shared.room.dao;

import android.database.Cursor;

import androidx.room.j_2;
import androidx.room.m_2;
import androidx.room.p_2;

import de.velrato.boschsi.chargeandpay.android.shared.room.model.FavouriteStation;

import j.o.a.f;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class FavouriteStationDaoImpl implements FavouriteStationDao {
  private final j_2 __db;

  private final p_2 __preparedStmtOfDeleteAll;

  private final p_2 __preparedStmtOfDeleteByEvseIds;

  public FavouriteStationDaoImpl(j_2 __db) {
    this.__db = __db;
    // This insert adapter is not stored in a field, so nothing in this class uses it.
    new androidx.room.c<FavouriteStation>(__db) {
      @Override
      public String d() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a new AUTOINCREMENT id; OR
        // ABORT fails on conflict instead of replacing the row.
        return "INSERT OR ABORT INTO `favourite_station` (`_id`,`date_added`,`evse_ids`,`latitude`,`longitude`,`station_address`,`station_name`,`station_provider`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void g(f stmt, FavouriteStation value) {
        // Parameter positions 1 to 8 follow the column list in the INSERT string above; reordering
        // either one shifts the data between columns.
        stmt.bindLong(1, value.stationId);
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAddress());
        }
        stmt.bindDouble(4, value.getLatitude());
        stmt.bindDouble(5, value.getLongitude());
        if (value.getCity() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getCity());
        }
        if (value.getPostalCode() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPostalCode());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCountry());
        }
      }
    };
    // The delete-by-id adapter and the two statements after it are built but not kept, so no
    // method here runs them.
    new androidx.room.b<FavouriteStation>(__db) {
      @Override
      public String d() {
        return "DELETE FROM `favourite_station` WHERE `_id` = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new p_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM favourite_station";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByEvseIds = new p_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM favourite_station WHERE evse_ids = ?";
        return _query;
      }
    };
    new p_2(__db) {
      @Override
      public String d() {
        final String _query = "UPDATE favourite_station SET date_added= ? WHERE _id= ?";
        return _query;
      }
    };
    new p_2(__db) {
      @Override
      public String d() {
        // Keeps the ten highest _id values. Because ids only grow, these are the ten newest rows;
        // with 15 rows, ids 1 to 5 are removed.
        final String _query = "DELETE FROM favourite_station WHERE _id  NOT IN (SELECT _id FROM favourite_station ORDER BY _id DESC LIMIT 10)";
        return _query;
      }
    };
  }


  @Override
  public int deleteAll() {
    __db.b();
    // The prepared statement is taken before the try and always given back in finally, even when
    // execution throws.
    final f _stmt = __preparedStmtOfDeleteAll.a();
    __db.c();
    try {
      // If the update throws, the call after it is skipped and only the finally calls run.
      final int _result = _stmt.executeUpdateDelete();
      __db.r();
      return _result;
    } finally {
      __db.g();
      __preparedStmtOfDeleteAll.f(_stmt);
    }
  }

  @Override
  public int deleteByEvseIds(String evseIds) {
    __db.b();
    final f _stmt = __preparedStmtOfDeleteByEvseIds.a();
    // A null argument is bound as NULL, and "evse_ids = NULL" matches nothing, so the call returns
    // 0.
    if (evseIds == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, evseIds);
    }
    __db.c();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.r();
      return _result;
    } finally {
      __db.g();
      __preparedStmtOfDeleteByEvseIds.f(_stmt);
    }
  }

  @Override
  public List<FavouriteStation> getAll() {
    final String _sql = "SELECT * FROM favourite_station";
    // The query has no parameters, so the argument count is 0.
    final m_2 _statement = m_2.d(_sql, 0);
    __db.b();
    final Cursor _cursor = androidx.room.s.c.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOf_id = androidx.room.s.b.b(_cursor, "_id");
      final int _cursorIndexOfDateAdded = androidx.room.s.b.b(_cursor, "date_added");
      final int _cursorIndexOfEvseIds = androidx.room.s.b.b(_cursor, "evse_ids");
      final int _cursorIndexOfLatitude = androidx.room.s.b.b(_cursor, "latitude");
      final int _cursorIndexOfLongitude = androidx.room.s.b.b(_cursor, "longitude");
      final int _cursorIndexOfStationAddress = androidx.room.s.b.b(_cursor, "station_address");
      final int _cursorIndexOfStationName = androidx.room.s.b.b(_cursor, "station_name");
      final int _cursorIndexOfStationProvider = androidx.room.s.b.b(_cursor, "station_provider");
      // The list is pre-sized to the row count; an empty table yields an empty list, not null.
      final List<FavouriteStation> _result = new ArrayList<FavouriteStation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FavouriteStation _item;
        _item = new FavouriteStation();
        final long _tmpStationId;
        // Every column index is looked up by name, so the order of columns in SELECT * does not
        // matter.
        _tmpStationId = _cursor.getLong(_cursorIndexOf_id);
        _item.stationId = _tmpStationId;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfDateAdded);
        _item.setName(_tmpName);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfEvseIds);
        _item.setAddress(_tmpAddress);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setLatitude(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setLongitude(_tmpLongitude);
        final String _tmpCity;
        _tmpCity = _cursor.getString(_cursorIndexOfStationAddress);
        _item.setCity(_tmpCity);
        final String _tmpPostalCode;
        _tmpPostalCode = _cursor.getString(_cursorIndexOfStationName);
        _item.setPostalCode(_tmpPostalCode);
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfStationProvider);
        _item.setCountry(_tmpCountry);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even when reading a row throws.
      _cursor.close();
      _statement.p();
    }
  }
}
