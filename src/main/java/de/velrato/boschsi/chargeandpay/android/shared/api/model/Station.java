package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import de.velrato.boschsi.chargeandpay.android.filter.Coordinates;

/**
 * Represents charging station for map view.
 */
public class Station {
    /**
     * Parsed from "coordinates"; getLatitude and getLongitude throw if it is absent.
     */
    @SerializedName("coordinates")
    private Coordinates mDerivedCoordinates;

    @SerializedName("evseIds")
    private String[] mEvseIds;

    /**
     * Set only by setAvailable and never read; isAvailable derives the result from mStatus.
     */
    private boolean mIsAvailable;

    @SerializedName("status")
    private String mStatus;

    /**
     * @return coordinates (derived)
     */
    public Coordinates getDerivedCoordinates() {
        return mDerivedCoordinates;
    }

    /**
     * @return array of EVSE IDs
     */
    public String[] getEvseIds() {
        return mEvseIds;
    }

    /**
     * @return latitude
     */
    public double getLatitude() {
        return mDerivedCoordinates.getLatitude();
    }

    /**
     * @return longitude
     */
    public double getLongitude() {
        return mDerivedCoordinates.getLongitude();
    }

    /**
     * @return status
     */
    public String getStatus() {
        return mStatus;
    }

    /**
     * @return true if available
     */
    public boolean isAvailable() {
        // Case-insensitive match against the enum name, so "available" also counts.
        return !TextUtils.isEmpty(mStatus) && mStatus.equalsIgnoreCase(Status.AVAILABLE.name());
    }

    /**
     * @return true if not operable
     */
    public boolean isNonOperable() {
        return !TextUtils.isEmpty(mStatus) && mStatus.equalsIgnoreCase(Status.NOT_OPERABLE.name());
    }

    /**
     * @param available the availability to set
     */
    public void setAvailable(boolean available) {
        mIsAvailable = available;
    }

    /**
     * @param coordinates the coordinates to set
     */
    public void setDerivedCoordinates(Coordinates coordinates) {
        mDerivedCoordinates = coordinates;
    }

    /**
     * @param evseIds the EVSE IDs to set
     */
    public void setEvseIds(String[] evseIds) {
        mEvseIds = evseIds;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        mStatus = status;
    }

    /**
     * The station's status.
     */
    public enum Status {
        /**
         * Station is available.
         */
        AVAILABLE,
        /**
         * Station's status is unknown.
         */
        UNKNOWN,
        /**
         * Station is currently in use for Charging.
         */
        CHARGING,
        /**
         * Station is out of service.
         */
        OUT_OF_SERVICE,
        /**
         * Station is reserved.
         */
        RESERVED,
        /**
         * Station is not operable.
         */
        NOT_OPERABLE
    }
}
