package de.velrato.boschsi.chargeandpay.android.filter;

import com.google.gson.annotations.SerializedName;

/** A position in decimal degrees, as the station service sends and receives it. */
public class Coordinates {

    /**
     * These are the JSON keys the service uses; renaming the Java fields leaves the JSON
     * unchanged.
     */
    @SerializedName("latitude")
    private double latitude;

    @SerializedName("longitude")
    private double longitude;

    public Coordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
