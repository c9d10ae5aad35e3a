package de.velrato.boschsi.chargeandpay.android.shared.room.entity;

/**
 * Plain holder for one station's name, address, coordinates, city, postal code and country; every
 * field is set only through its setter.
 */
public class StationEntity {

    /**
     * Public and written directly, unlike the other fields, which are reached only through getters
     * and setters.
     */
    public long stationId;

    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private String city;
    private String postalCode;
    private String country;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setName(String name) {
        this.name = name;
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

    public void setCity(String city) {
        this.city = city;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
