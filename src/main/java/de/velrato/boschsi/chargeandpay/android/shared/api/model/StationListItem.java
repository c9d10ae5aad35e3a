/*
 * Describes one station in a list result as Gson reads it, keeping distance, status and capacity
 * text as the server's strings. getDistanceInKm turns the metre string into a formatted kilometre
 * string, getLatitude and getLongitude read through the coordinates object, and isAvailable
 * derives availability from the status text. Because the class is Serializable, Java serialization
 * of an instance also needs its Coordinates value to be serializable.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import de.velrato.boschsi.chargeandpay.android.filter.Coordinates;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * Model class for Station.
 */
public class StationListItem implements Serializable {

    @SerializedName("stationName")
    private String mName;

    @SerializedName("coordinates")
    private Coordinates mDerivedCoordinates;

    @SerializedName("distanceInMeters")
    private String mDistanceInMeters;

    @SerializedName("status")
    private String mStatus;

    @SerializedName("accessType")
    private String mAccessType;

    @SerializedName("address")
    private String mAddress;

    @SerializedName("evseIds")
    private String[] mEvseIds;

    @SerializedName("chargerCapacityText")
    private String mCapacity;

    private boolean mIsAvailable;

    public String getAccessType() {
        return mAccessType;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getCapacity() {
        return mCapacity;
    }

    public Coordinates getDerivedCoordinates() {
        return mDerivedCoordinates;
    }

    public String getDistanceInKm() {

        // Null or empty input is returned as it is. Otherwise the metres are divided by 1000 and
        // formatted with at most two decimals, so "1234" gives "1.23" and "500" gives ".5",
        // because the pattern requires no integer digit. The decimal separator follows the default
        // locale, and a non-numeric string throws NumberFormatException.
        if (!TextUtils.isEmpty(mDistanceInMeters)) {
            DecimalFormat decimal = new DecimalFormat("##.##");
            return decimal.format((Double.parseDouble(mDistanceInMeters) / 1000));
        }
        return mDistanceInMeters;
    }

    public String[] getEvseIds() {
        return mEvseIds;
    }

    public double getLatitude() {
        // Throws NullPointerException when the coordinates were never set or were absent from the
        // JSON; the same holds for getLongitude.
        return mDerivedCoordinates.getLatitude();
    }

    public double getLongitude() {
        return mDerivedCoordinates.getLongitude();
    }

    public String getName() {
        return mName;
    }

    public String getStatus() {
        return mStatus;
    }

    public boolean isAvailable() {
        // Matches case-insensitively against the name of Station.Status.AVAILABLE, not the Status
        // enum declared below, so "available" counts. A null or empty status gives false.
        return !TextUtils.isEmpty(mStatus) && mStatus.equalsIgnoreCase(Station.Status.AVAILABLE.name());
    }

    public void setAccessType(String accessType) {
        mAccessType = accessType;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setAvailable(boolean available) {
        mIsAvailable = available;
    }

    public void setCapacity(String capacity) {
        mCapacity = capacity;
    }

    public void setDerivedCoordinates(Coordinates derivedCoordinates) {
        mDerivedCoordinates = derivedCoordinates;
    }

    public void setDistanceInMeters(String distanceInMeters) {
        mDistanceInMeters = distanceInMeters;
    }

    public void setEvseIds(String[] evseIds) {
        mEvseIds = evseIds;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public enum Status {
        AVAILABLE, UNKNOWN, CHARGING, OUT_OF_SERVICE, RESERVED
    }
}
