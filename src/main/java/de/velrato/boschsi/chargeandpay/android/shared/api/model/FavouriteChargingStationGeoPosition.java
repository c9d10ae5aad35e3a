/*
 * Gson model for a station's coordinates, holding latitude and longitude as nullable Double
 * wrappers. @Expose only has an effect when the Gson instance is built to exclude fields without
 * it.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FavouriteChargingStationGeoPosition {

    /**
     * Null when the key is absent; unboxing a null into a double throws NullPointerException.
     */
    @Expose
    @SerializedName("latitudeDeg")
    private Double latitudeDeg;
    @Expose
    @SerializedName("longitudeDeg")
    private Double longitudeDeg;

    public Double getLatitudeDeg() {
        return latitudeDeg;
    }

    public Double getLongitudeDeg() {
        return longitudeDeg;
    }

    public void setLatitudeDeg(Double latitudeDeg) {
        this.latitudeDeg = latitudeDeg;
    }

    public void setLongitudeDeg(Double longitudeDeg) {
        this.longitudeDeg = longitudeDeg;
    }
}
