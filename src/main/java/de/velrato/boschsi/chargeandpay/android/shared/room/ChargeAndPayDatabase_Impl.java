package de.velrato.boschsi.chargeandpay.android.shared.room;

import androidx.room.g;
import androidx.room.l_2;
import androidx.room.s.e;

import de.velrato.boschsi.chargeandpay.android.shared.room.dao.FavouriteStationDao;
import de.velrato.boschsi.chargeandpay.android.shared.room.dao.FavouriteStationDaoImpl;
import de.velrato.boschsi.chargeandpay.android.shared.room.dao.SearchedPlaceDao;
import de.velrato.boschsi.chargeandpay.android.shared.room.dao.SearchedPlaceDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class ChargeAndPayDatabase_Impl extends ChargeAndPayDatabase {
  private volatile SearchedPlaceDao _searchedPlaceDao;

  private volatile FavouriteStationDao _favouriteStationDao;

  @Override
  protected g e() {
    // Both maps are empty, so there are no shadow tables or views to track.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The table names listed here must match the tables created in the open helper below.
    return new g(this, _shadowTablesMap, _viewTables, "searched_place","favourite_station");
  }

  @Override
  protected j.o.a.c f(androidx.room.a configuration) {
    // Schema version 2; the version and the two hash strings passed below must change together
    // with the CREATE statements.
    final l_2 _openHelper = new l_2(configuration, new l_2.a(2) {
      @Override
      public void a(j.o.a.b _db) {
        // Both tables use AUTOINCREMENT ids, so deleted ids are never reused, and coordinates are
        // NOT NULL REAL columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `searched_place` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `place_id` TEXT, `address` TEXT, `name` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `searched_datetime` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favourite_station` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date_added` TEXT, `evse_ids` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `station_address` TEXT, `station_name` TEXT, `station_provider` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity hash under the fixed row id 42; it must equal the first hash
        // argument passed to the helper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f3c2128a68e306c2ab1b833b377350c7')");
      }

      @Override
      public void b(j.o.a.b _db) {
        // Drops only the two app tables; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `searched_place`");
        _db.execSQL("DROP TABLE IF EXISTS `favourite_station`");
        // Callbacks are optional; a null list means no callbacks are registered.
        if (ChargeAndPayDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = ChargeAndPayDatabase_Impl.this.g.size(); _i < _size; _i++) {
            ChargeAndPayDatabase_Impl.this.g.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(j.o.a.b _db) {
        if (ChargeAndPayDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = ChargeAndPayDatabase_Impl.this.g.size(); _i < _size; _i++) {
            ChargeAndPayDatabase_Impl.this.g.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(j.o.a.b _db) {
        // The opened handle is saved on the database object before callbacks run, so callbacks see
        // a ready database.
        ChargeAndPayDatabase_Impl.this.a_4 = _db;
        ChargeAndPayDatabase_Impl.this.m(_db);
        if (ChargeAndPayDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = ChargeAndPayDatabase_Impl.this.g.size(); _i < _size; _i++) {
            ChargeAndPayDatabase_Impl.this.g.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(j.o.a.b _db) {
      }

      @Override
      public void f(j.o.a.b _db) {
        androidx.room.s.c.a(_db);
      }

      @Override
      protected l_2.b g(j.o.a.b _db) {
        // Expected columns are (name, type, notNull, primary-key position, default, origin); only
        // _id has a primary-key position of 1.
        final HashMap<String, e.a> _columnsSearchedPlace = new HashMap<String, e.a>(7);
        _columnsSearchedPlace.put("_id", new e.a("_id", "INTEGER", true, 1, null, 1));
        _columnsSearchedPlace.put("place_id", new e.a("place_id", "TEXT", false, 0, null, 1));
        _columnsSearchedPlace.put("address", new e.a("address", "TEXT", false, 0, null, 1));
        _columnsSearchedPlace.put("name", new e.a("name", "TEXT", false, 0, null, 1));
        _columnsSearchedPlace.put("latitude", new e.a("latitude", "REAL", true, 0, null, 1));
        _columnsSearchedPlace.put("longitude", new e.a("longitude", "REAL", true, 0, null, 1));
        _columnsSearchedPlace.put("searched_datetime", new e.a("searched_datetime", "TEXT", false, 0, null, 1));
        final HashSet<e.b> _foreignKeysSearchedPlace = new HashSet<e.b>(0);
        final HashSet<e.d> _indicesSearchedPlace = new HashSet<e.d>(0);
        final e _infoSearchedPlace = new e("searched_place", _columnsSearchedPlace, _foreignKeysSearchedPlace, _indicesSearchedPlace);
        final e _existingSearchedPlace = e.a(_db, "searched_place");
        // Any drift between the declared columns and the on-disk table fails validation with an
        // Expected/Found message instead of continuing.
        if (! _infoSearchedPlace.equals(_existingSearchedPlace)) {
          return new l_2.b(false, "searched_place(de.velrato.boschsi.chargeandpay.android.shared.room.model.SearchedPlace).\n"
                  + " Expected:\n" + _infoSearchedPlace + "\n"
                  + " Found:\n" + _existingSearchedPlace);
        }
        final HashMap<String, e.a> _columnsFavouriteStation = new HashMap<String, e.a>(8);
        _columnsFavouriteStation.put("_id", new e.a("_id", "INTEGER", true, 1, null, 1));
        _columnsFavouriteStation.put("date_added", new e.a("date_added", "TEXT", false, 0, null, 1));
        _columnsFavouriteStation.put("evse_ids", new e.a("evse_ids", "TEXT", false, 0, null, 1));
        _columnsFavouriteStation.put("latitude", new e.a("latitude", "REAL", true, 0, null, 1));
        _columnsFavouriteStation.put("longitude", new e.a("longitude", "REAL", true, 0, null, 1));
        _columnsFavouriteStation.put("station_address", new e.a("station_address", "TEXT", false, 0, null, 1));
        _columnsFavouriteStation.put("station_name", new e.a("station_name", "TEXT", false, 0, null, 1));
        _columnsFavouriteStation.put("station_provider", new e.a("station_provider", "TEXT", false, 0, null, 1));
        final HashSet<e.b> _foreignKeysFavouriteStation = new HashSet<e.b>(0);
        final HashSet<e.d> _indicesFavouriteStation = new HashSet<e.d>(0);
        final e _infoFavouriteStation = new e("favourite_station", _columnsFavouriteStation, _foreignKeysFavouriteStation, _indicesFavouriteStation);
        final e _existingFavouriteStation = e.a(_db, "favourite_station");
        if (! _infoFavouriteStation.equals(_existingFavouriteStation)) {
          return new l_2.b(false, "favourite_station(de.velrato.boschsi.chargeandpay.android.shared.room.model.FavouriteStation).\n"
                  + " Expected:\n" + _infoFavouriteStation + "\n"
                  + " Found:\n" + _existingFavouriteStation);
        }
        // Validation passes only when both tables match exactly.
        return new l_2.b(true, null);
      }
    }, "f3c2128a68e306c2ab1b833b377350c7", "6e0e7e7c804d288abcf7f9602d437fc9");
    final j.o.a.c.b.a _sqliteConfigBuilder = j.o.a.c.b.a(configuration.b);
    _sqliteConfigBuilder.c(configuration.c);
    _sqliteConfigBuilder.b(_openHelper);
    final j.o.a.c.b _sqliteConfig = _sqliteConfigBuilder.a();
    // The helper comes from the factory in the configuration, using the name, context and open
    // helper built above.
    final j.o.a.c _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public FavouriteStationDao favouriteStationDao() {
    // Double-checked lazy creation: the volatile field makes the unsynchronized read see a fully
    // built DAO.
    if (_favouriteStationDao != null) {
      return _favouriteStationDao;
    } else {
      synchronized(this) {
        if(_favouriteStationDao == null) {
          _favouriteStationDao = new FavouriteStationDaoImpl(this);
        }
        return _favouriteStationDao;
      }
    }
  }

  @Override
  public SearchedPlaceDao searchedPlaceDao() {
    if (_searchedPlaceDao != null) {
      return _searchedPlaceDao;
    } else {
      synchronized(this) {
        if(_searchedPlaceDao == null) {
          _searchedPlaceDao = new SearchedPlaceDaoImpl(this);
        }
        return _searchedPlaceDao;
      }
    }
  }
}
