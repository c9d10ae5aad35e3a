package de.velrato.boschsi.chargeandpay.android.shared.room.dao;

import android.database.Cursor;

import androidx.room.j_2;
import androidx.room.m_2;
import androidx.room.p_2;

import de.velrato.boschsi.chargeandpay.android.shared.room.model.SearchedPlace;

import j.o.a.f;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class SearchedPlaceDaoImpl implements SearchedPlaceDao {
  private final j_2 __db;

  private final androidx.room.c<SearchedPlace> __insertionAdapterOfSearchedPlace;

  private final p_2 __preparedStmtOfDeleteAll;

  private final p_2 __preparedStmtOftrimToLatest;

  private final p_2 __preparedStmtOfUpdateSearchedDatetime;

  public SearchedPlaceDaoImpl(j_2 __db) {
    this.__db = __db;
    // Kept in a field because insertAll uses it.
    this.__insertionAdapterOfSearchedPlace = new androidx.room.c<SearchedPlace>(__db) {
      @Override
      public String d() {
        // An _id of 0 becomes NULL through nullif, so new rows get a generated id; OR ABORT stops
        // on a conflict.
        return "INSERT OR ABORT INTO `searched_place` (`_id`,`place_id`,`address`,`name`,`latitude`,`longitude`,`searched_datetime`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void g(f stmt, SearchedPlace value) {
        // Parameters 1 to 7 follow the INSERT column order: _id, place_id, address, name,
        // latitude, longitude, searched_datetime.
        stmt.bindLong(1, value.stationName);
        if (value.getEvseId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getEvseId());
        }
        if (value.getStationName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getStationName());
        }
        if (value.getPlugType() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPlugType());
        }
        // Positions 5 and 6 are the NOT NULL REAL columns, so they are bound as primitive doubles.
        stmt.bindDouble(5, value.getPower());
        stmt.bindDouble(6, value.getVoltage());
        if (value.getStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStatus());
        }
      }
    };
    new androidx.room.b<SearchedPlace>(__db) {
      @Override
      public String d() {
        return "DELETE FROM `searched_place` WHERE `_id` = ?";
      }
    };
    this.__preparedStmtOfDeleteAll = new p_2(__db) {
      @Override
      public String d() {
        final String _query = "DELETE FROM searched_place";
        return _query;
      }
    };
    this.__preparedStmtOftrimToLatest = new p_2(__db) {
      @Override
      public String d() {
        // Rows outside the ten largest _id values are deleted; with 10 or fewer rows nothing
        // changes.
        final String _query = "DELETE FROM searched_place WHERE _id  NOT IN (SELECT _id FROM searched_place ORDER BY _id DESC LIMIT 10)";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSearchedDatetime = new p_2(__db) {
      @Override
      public String d() {
        final String _query = "UPDATE searched_place SET searched_datetime= ? WHERE place_id= ?";
        return _query;
      }
    };
  }


  @Override
  public int deleteAll() {
    __db.b();
    final f _stmt = __preparedStmtOfDeleteAll.a();
    __db.c();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.r();
      return _result;
    } finally {
      __db.g();
      __preparedStmtOfDeleteAll.f(_stmt);
    }
  }

  @Override
  public int count() {
    // COUNT(*) always returns one row; the 0 fallback only covers a cursor that has no first row.
    final String _sql = "SELECT COUNT(*) FROM searched_place";
    final m_2 _statement = m_2.d(_sql, 0);
    __db.b();
    final Cursor _cursor = androidx.room.s.c.b(__db, _statement, false, null);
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
      _statement.p();
    }
  }

  @Override
  public String findPlaceId(String place_id) {
    // LIMIT 1 stops at the first match, because duplicates of place_id are possible.
    final String _sql = "SELECT place_id FROM searched_place WHERE place_id = ? LIMIT 1";
    final m_2 _statement = m_2.d(_sql, 1);
    int _argIndex = 1;
    // A null place_id is bound as NULL, which "place_id = ?" never matches, so the result is null.
    if (place_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, place_id);
    }
    __db.b();
    final Cursor _cursor = androidx.room.s.c.b(__db, _statement, false, null);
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
      _statement.p();
    }
  }

  @Override
  public void trimToLatest() {
    __db.b();
    final f _stmt = __preparedStmtOftrimToLatest.a();
    __db.c();
    try {
      // The number of deleted rows is discarded.
      _stmt.executeUpdateDelete();
      __db.r();
    } finally {
      __db.g();
      __preparedStmtOftrimToLatest.f(_stmt);
    }
  }

  /**
   * The whole list is written between the same pair of surrounding calls, so a failure partway
   * skips the call after the insert, and only the finally call runs.
   */
  @Override
  public void insertAll(List<SearchedPlace> places) {
    __db.b();
    __db.c();
    try {
      // An empty list inserts nothing.
      __insertionAdapterOfSearchedPlace.h(places);
      __db.r();
    } finally {
      __db.g();
    }
  }

  @Override
  public void updateSearchedDatetime(String searchedDatetime, String placeId) {
    __db.b();
    final f _stmt = __preparedStmtOfUpdateSearchedDatetime.a();
    int _argIndex = 1;
    if (searchedDatetime == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, searchedDatetime);
    }
    // Position 2 is the WHERE placeholder; position 1 is the new value for searched_datetime.
    _argIndex = 2;
    if (placeId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, placeId);
    }
    __db.c();
    try {
      _stmt.executeUpdateDelete();
      __db.r();
    } finally {
      __db.g();
      __preparedStmtOfUpdateSearchedDatetime.f(_stmt);
    }
  }

  @Override
  public List<SearchedPlace> getAll() {
    // searched_datetime is TEXT, so it sorts as a string; the order is chronological only for
    // zero-padded, most-significant-first text. NULL values sort last in DESC order.
    final String _sql = "SELECT * FROM searched_place ORDER BY searched_datetime DESC";
    final m_2 _statement = m_2.d(_sql, 0);
    __db.b();
    final Cursor _cursor = androidx.room.s.c.b(__db, _statement, false, null);
    try {
      final int _cursorIndexOf_id = androidx.room.s.b.b(_cursor, "_id");
      final int _cursorIndexOfPlaceId = androidx.room.s.b.b(_cursor, "place_id");
      final int _cursorIndexOfAddress = androidx.room.s.b.b(_cursor, "address");
      final int _cursorIndexOfName = androidx.room.s.b.b(_cursor, "name");
      final int _cursorIndexOfLatitude = androidx.room.s.b.b(_cursor, "latitude");
      final int _cursorIndexOfLongitude = androidx.room.s.b.b(_cursor, "longitude");
      final int _cursorIndexOfSearchedDatetime = androidx.room.s.b.b(_cursor, "searched_datetime");
      // Returns an empty list, never null, when no places are stored.
      final List<SearchedPlace> _result = new ArrayList<SearchedPlace>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SearchedPlace _item;
        _item = new SearchedPlace();
        final long _tmp_id;
        _tmp_id = _cursor.getLong(_cursorIndexOf_id);
        _item.stationName = _tmp_id;
        final String _tmpPlace_id;
        _tmpPlace_id = _cursor.getString(_cursorIndexOfPlaceId);
        _item.setEvseId(_tmpPlace_id);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        _item.setStationNameCopy(_tmpAddress);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setPlugType(_tmpName);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.setPower(_tmpLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _item.setVoltage(_tmpLongitude);
        final String _tmpSearchedDatetime;
        _tmpSearchedDatetime = _cursor.getString(_cursorIndexOfSearchedDatetime);
        _item.setStatus(_tmpSearchedDatetime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.p();
    }
  }
}
