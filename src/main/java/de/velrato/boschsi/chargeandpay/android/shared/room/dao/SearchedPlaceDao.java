/*
 * Operations on searched_place, whose rows are held as ConnectorEntity: list, count, batch insert,
 * place_id lookup, delete all, trim to the newest rows, and timestamp update by place_id.
 */
package de.velrato.boschsi.chargeandpay.android.shared.room.dao;

import de.velrato.boschsi.chargeandpay.android.shared.room.entity.ConnectorEntity;

import java.util.List;

public interface SearchedPlaceDao {

    List<ConnectorEntity> getAll();

    int count();

    void insertAll(List<ConnectorEntity> places);

    String findPlaceId(String place_id);

    int deleteAll();

    /** Keeps only the ten most recently inserted entries. */
    void trimToLatest();

    void updateSearchedDatetime(String searchedDatetime, String placeId);
}
