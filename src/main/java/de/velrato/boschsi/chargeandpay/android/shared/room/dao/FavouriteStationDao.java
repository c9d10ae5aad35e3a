/*
 * Operations on favourite_station: load every row, delete all rows, or delete rows whose evse_ids
 * matches exactly.
 */
package de.velrato.boschsi.chargeandpay.android.shared.room.dao;

import de.velrato.boschsi.chargeandpay.android.shared.room.entity.StationEntity;

import java.util.List;

public interface FavouriteStationDao {

    List<StationEntity> getAll();

    int deleteAll();

    int deleteByEvseIds(String evseIds);
}
