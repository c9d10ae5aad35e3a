/*
 * Holds the list Gson writes under "evseIds"; there is no getter, so the app only sends it.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Request body of the favourite-stations endpoints: {"evseIds": [...]}. */
public class FavouriteChargingStationEvseIds {

    @SerializedName("evseIds")
    private List<String> evseIds;

    public void setEvseIds(List<String> evseIds) {
        this.evseIds = evseIds;
    }
}
