/*
 * Wraps a single evseId string so that Gson can read or write it as a JSON object.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.SerializedName;

public class EvseId {

    @SerializedName("evseId")
    private String evseId;

    public String getEvseId() {
        return evseId;
    }

    public void setEvseId(String evseId) {
        this.evseId = evseId;
    }
}
