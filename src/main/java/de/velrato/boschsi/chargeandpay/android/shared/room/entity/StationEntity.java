/*
 * Holds one station record as mutable fields read and written through paired getters and setters,
 * with a numeric stationId beside them. Nothing here checks or converts values, so strings such as
 * the date added and the EVSE ids are kept exactly as given.
 */
package de.velrato.boschsi.chargeandpay.android.shared.room.entity;

/**
 * Plain holder for one favourite station's date added, EVSE ids, coordinates, address, name and
 * provider; every field is set only through its setter.
 */
public class StationEntity {

    /**
     * The one field with no getter or setter; callers read and assign it directly.
     */
    public long stationId;

    private String dateAdded;
    /**
     * All EVSE ids sit in one string; any splitting or joining is left to callers, as no list type
     * is used here.
     */
    private String evseIds;
    private double latitude;
    private double longitude;
    private String stationAddress;
    private String stationName;
    private String stationProvider;

    public String getDateAdded() {
        return dateAdded;
    }

    public String getEvseIds() {
        return evseIds;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getStationAddress() {
        return stationAddress;
    }

    public String getStationName() {
        return stationName;
    }

    public String getStationProvider() {
        return stationProvider;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setEvseIds(String evseIds) {
        this.evseIds = evseIds;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setStationAddress(String stationAddress) {
        this.stationAddress = stationAddress;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setStationProvider(String stationProvider) {
        this.stationProvider = stationProvider;
    }
}
