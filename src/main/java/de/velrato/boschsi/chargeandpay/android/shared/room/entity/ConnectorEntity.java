package de.velrato.boschsi.chargeandpay.android.shared.room.entity;

/**
 * Plain holder for one searched place's latitude, longitude, name, place id and searched datetime,
 * plus an address string.
 */
public class ConnectorEntity {

    /**
     * This long field is a separate value from the string that getAddress returns.
     */
    public long id;

    private String address;
    private double latitude;
    private double longitude;
    private String name;
    private String placeId;
    private String searchedDatetime;

    /**
     * Returns address, not the long id field.
     */
    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getSearchedDatetime() {
        return searchedDatetime;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setSearchedDatetime(String searchedDatetime) {
        this.searchedDatetime = searchedDatetime;
    }
}
