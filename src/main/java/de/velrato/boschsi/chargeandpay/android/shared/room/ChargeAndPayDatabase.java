/*
 * Room database holding the searched_place and favourite_station tables. Callers share one
 * instance obtained through getInstance and reach each table through its DAO accessor.
 */
package de.velrato.boschsi.chargeandpay.android.shared.room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import de.velrato.boschsi.chargeandpay.android.shared.room.dao.FavouriteStationDao;
import de.velrato.boschsi.chargeandpay.android.shared.room.dao.SearchedPlaceDao;

public abstract class ChargeAndPayDatabase extends RoomDatabase {

    private static ChargeAndPayDatabase instance;

    private static ChargeAndPayDatabase buildDatabase(Context appContext) {
        RoomDatabase.Builder<ChargeAndPayDatabase> builder = Room.databaseBuilder(appContext, ChargeAndPayDatabase.class, "AddressSearchDB.db");
        // When the stored schema version has no migration path, Room drops and recreates the
        // tables instead of failing, so every saved row is lost.
        builder.fallbackToDestructiveMigration();
        return builder.build();
    }

    /**
     * Synchronized lazy creation: the context from the first call builds the database, and later
     * calls get that same instance whatever context they pass.
     */
    public static synchronized ChargeAndPayDatabase getInstance(Context context) {
        if (instance == null) {
            instance = buildDatabase(context);
        }
        return instance;
    }

    public abstract SearchedPlaceDao searchedPlaceDao();

    public abstract FavouriteStationDao favouriteStationDao();
}
