/*
 * Room-side implementation of ChargeAndPayDatabase. Room calls createOpenHelper and
 * createInvalidationTracker while the database is built. The delegate inside createOpenHelper
 * creates, drops, validates and opens the two tables at schema version 2. onOpen hands the opened
 * connection back to this object and starts change tracking before any user callbacks run.
 * clearAllTables empties both tables in one transaction, and the DAO getters lazily create one DAO
 * of each kind per database instance.
 */
package de.velrato.boschsi.chargeandpay.android.shared.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import de.velrato.boschsi.chargeandpay.android.shared.room.dao.FavouriteStationDao;
import de.velrato.boschsi.chargeandpay.android.shared.room.dao.FavouriteStationDaoImpl;
import de.velrato.boschsi.chargeandpay.android.shared.room.dao.SearchedPlaceDao;
import de.velrato.boschsi.chargeandpay.android.shared.room.dao.SearchedPlaceDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class ChargeAndPayDatabase_Impl extends ChargeAndPayDatabase {
  /**
   * Volatile, so the unlocked read in searchedPlaceDao sees a fully built DAO that another thread
   * published.
   */
  private volatile SearchedPlaceDao _searchedPlaceDao;

  /**
   * Volatile for the same reason, read without the lock in favouriteStationDao.
   */
  private volatile FavouriteStationDao _favouriteStationDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps stay empty: no watched table has a shadow table, and no view depends on these
    // tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Writes to either listed table notify registered observers; a table missing from this list
    // would never trigger them.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "searched_place","favourite_station");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 2 is the schema version; if the file holds another version, Room runs migrations or, with
    // destructive fallback, calls dropAllTables then createAllTables. Room checks the hash strings
    // passed after the delegate against the one stored in room_master_table on open.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must match what onValidateSchema expects, or
        // validation fails after a migration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `searched_place` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `place_id` TEXT, `address` TEXT, `name` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `searched_datetime` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `favourite_station` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date_added` TEXT, `evse_ids` TEXT, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `station_address` TEXT, `station_name` TEXT, `station_provider` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the identity hash that Room compares on each open; changing the schema without
        // changing both this value and the one passed to the helper makes opening fail.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f3c2128a68e306c2ab1b833b377350c7')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `searched_place`");
        _db.execSQL("DROP TABLE IF EXISTS `favourite_station`");
        // Callbacks run only after both tables are gone, so they observe an emptied database.
        if (ChargeAndPayDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = ChargeAndPayDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ChargeAndPayDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Runs only when the file is created for the first time, after createAllTables.
        if (ChargeAndPayDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = ChargeAndPayDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ChargeAndPayDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Must be set before the tracker is initialised and callbacks run, because both use this
        // connection.
        ChargeAndPayDatabase_Impl.this.mDatabase = _db;
        ChargeAndPayDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (ChargeAndPayDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = ChargeAndPayDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ChargeAndPayDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS content-sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsSearchedPlace = new HashMap<String, TableInfo.Column>(7);
        // Arguments are name, SQL type, NOT NULL, primary-key position, default value and origin;
        // _id is NOT NULL at key position 1, while other columns use position 0 and have no
        // default.
        _columnsSearchedPlace.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsSearchedPlace.put("place_id", new TableInfo.Column("place_id", "TEXT", false, 0, null, 1));
        _columnsSearchedPlace.put("address", new TableInfo.Column("address", "TEXT", false, 0, null, 1));
        _columnsSearchedPlace.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsSearchedPlace.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsSearchedPlace.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsSearchedPlace.put("searched_datetime", new TableInfo.Column("searched_datetime", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchedPlace = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchedPlace = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchedPlace = new TableInfo("searched_place", _columnsSearchedPlace, _foreignKeysSearchedPlace, _indicesSearchedPlace);
        // Reads the real layout from the file; equals compares columns, foreign keys and indices,
        // so one extra, missing or retyped column fails the check.
        final TableInfo _existingSearchedPlace = TableInfo.read(_db, "searched_place");
        if (! _infoSearchedPlace.equals(_existingSearchedPlace)) {
          // A false result stops the open with a message showing the expected and found layouts
          // side by side.
          return new RoomOpenHelper.ValidationResult(false, "searched_place(de.velrato.boschsi.chargeandpay.android.shared.room.model.SearchedPlace).\n"
                  + " Expected:\n" + _infoSearchedPlace + "\n"
                  + " Found:\n" + _existingSearchedPlace);
        }
        // Same check for favourite_station, reached only after searched_place matched.
        final HashMap<String, TableInfo.Column> _columnsFavouriteStation = new HashMap<String, TableInfo.Column>(8);
        _columnsFavouriteStation.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsFavouriteStation.put("date_added", new TableInfo.Column("date_added", "TEXT", false, 0, null, 1));
        _columnsFavouriteStation.put("evse_ids", new TableInfo.Column("evse_ids", "TEXT", false, 0, null, 1));
        _columnsFavouriteStation.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, 1));
        _columnsFavouriteStation.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, 1));
        _columnsFavouriteStation.put("station_address", new TableInfo.Column("station_address", "TEXT", false, 0, null, 1));
        _columnsFavouriteStation.put("station_name", new TableInfo.Column("station_name", "TEXT", false, 0, null, 1));
        _columnsFavouriteStation.put("station_provider", new TableInfo.Column("station_provider", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavouriteStation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavouriteStation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavouriteStation = new TableInfo("favourite_station", _columnsFavouriteStation, _foreignKeysFavouriteStation, _indicesFavouriteStation);
        final TableInfo _existingFavouriteStation = TableInfo.read(_db, "favourite_station");
        if (! _infoFavouriteStation.equals(_existingFavouriteStation)) {
          return new RoomOpenHelper.ValidationResult(false, "favourite_station(de.velrato.boschsi.chargeandpay.android.shared.room.model.FavouriteStation).\n"
                  + " Expected:\n" + _infoFavouriteStation + "\n"
                  + " Found:\n" + _existingFavouriteStation);
        }
        // Both tables matched, so opening continues.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f3c2128a68e306c2ab1b833b377350c7", "6e0e7e7c804d288abcf7f9602d437fc9");
    // Wraps the Room helper as the callback of a platform SQLite helper made by the configured
    // factory, using the configured file name.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openHelper);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // endTransaction in finally commits only when setTransactionSuccessful was reached, so if
    // either DELETE throws, both tables keep their rows.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `searched_place`");
      _db.execSQL("DELETE FROM `favourite_station`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public FavouriteStationDao favouriteStationDao() {
    // Double-checked locking: the fast path returns without locking once the DAO exists, and the
    // second null check under the lock stops two threads from each creating a DAO.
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
    // Same double-checked pattern as favouriteStationDao, guarded by the same lock on this
    // instance.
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
