/*
 * Gson model for a station's postal address, nested under the "address" key of
 * FavouriteChargingStation. Every value is a String except geoPosition, which nests the coordinate
 * object. The class has no logic: each accessor reads or replaces one field, and any key absent
 * from the JSON leaves its field null.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.SerializedName;

public class FavouriteChargingStationAddress {

    @SerializedName("addressAddition")
    private String addressAddition;
    @SerializedName("city")
    private String city;
    @SerializedName("country")
    private String country;
    @SerializedName("floor")
    private String floor;
    /**
     * Nested object that stays null when the JSON has no "geoPosition" key, so map code must check
     * it before reading coordinates.
     */
    @SerializedName("geoPosition")
    private FavouriteChargingStationGeoPosition geoPosition;
    @SerializedName("note")
    private String note;
    @SerializedName("state")
    private String state;
    @SerializedName("street")
    private String street;
    /**
     * Kept as a String, so a house number with a suffix, such as "12a", is stored unchanged.
     */
    @SerializedName("streetNumber")
    private String streetNumber;
    /**
     * Kept as an uninterpreted String; nothing here parses it into a time-zone object.
     */
    @SerializedName("timezone")
    private String timezone;
    /**
     * A String rather than a number, so a leading zero, as in "01067", is not lost.
     */
    @SerializedName("zipCode")
    private String zipCode;

    public String getAddressAddition() {
        return addressAddition;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getFloor() {
        return floor;
    }

    public FavouriteChargingStationGeoPosition getGeoPosition() {
        return geoPosition;
    }

    public String getNote() {
        return note;
    }

    public String getState() {
        return state;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setAddressAddition(String addressAddition) {
        this.addressAddition = addressAddition;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setGeoPosition(FavouriteChargingStationGeoPosition geoPosition) {
        this.geoPosition = geoPosition;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }
}
