/*
 * Describes one charging spot as read from JSON: its access type, address, operator name, status
 * string and identification. Identity rests on the identification alone, because equals, hashCode
 * and compareTo all delegate to it. Two spots with the same identification but different status
 * therefore count as equal and sort together. Status is a plain string checked against the class
 * constants, and isAvailable tests only for AVAILABLE.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Spot holds everything what is needed to view and access a charging spot
 */
public final class Spot implements Comparable<Spot> {

    /**
     * Known status values as strings; mStatus itself is not limited to them.
     */
    public static final String OUT_OF_SERVICE = "OUT_OF_SERVICE", UNKNOWN = "UNKNOWN", AVAILABLE = "AVAILABLE", CHARGING_BY_LOGGED_IN_USER = "CHARGING_BY_LOGGED_IN_USER", CHARGING = "CHARGING";

    @SerializedName("accessType")
    private String mAccessType;

    @SerializedName("address")
    private String mAddress;

    @SerializedName("cpoName")
    private String mCpoName;

    @SerializedName("status")
    private String mStatus;

    @SerializedName("identification")
    private SpotIdentification mIdentification;

    @Override
    public int compareTo(Spot otherSpot) {
        // Ordering is the identification's own order, so both spots must carry a non-null
        // identification here, unlike in equals and hashCode.
        return mIdentification.compareTo(otherSpot.mIdentification);
    }


    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Spot)) {
            return false;
        }
        Spot spot = (Spot) object;
        // Equal when both identifications are null or both are equal; address, status and other
        // fields are ignored.
        return !(mIdentification == null ? spot.mIdentification != null : !mIdentification.equals(spot.mIdentification));
    }

    public String getAccessType() {
        return mAccessType;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getCpoName() {
        return mCpoName;
    }

    public SpotIdentification getIdentification() {
        return mIdentification;
    }

    public String getStatus() {
        return mStatus;
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: a null identification hashes to 0, so equal spots land in the
        // same hash bucket.
        return mIdentification == null ? 0 : mIdentification.hashCode();
    }

    public boolean isAvailable() {
        // Exact, case-sensitive comparison; a null status yields false.
        return mStatus != null && mStatus.equals(AVAILABLE);
    }

    public void setCpoName(final String cpoName) {
        mCpoName = cpoName;
    }

    public void setIdentification(final SpotIdentification identification) {
        mIdentification = identification;
    }

    public void setStatus(final String status) {
        mStatus = status;
    }
}
