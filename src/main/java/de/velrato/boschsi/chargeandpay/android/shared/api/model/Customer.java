/*
 * Carries a customer's profile as Gson maps it to and from JSON: email, user id, first name and
 * surname, a postal address (street, number, postal code, city, country code and country name) and
 * a language code. Every field is a string, and each value goes in and out unchanged through the
 * accessors. The class has no constructor of its own, so Gson and callers create it with the
 * default constructor and fill it through the setters.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Final and without equals or hashCode overrides, so two customers holding the same data are still
 * different objects to collections.
 */
public final class Customer {

    @SerializedName("email")
    private String mEmail;
    @SerializedName("userId")
    private String mUserId;
    @SerializedName("firstName")
    private String mFirstName;
    /**
     * The JSON key here is surname, while CustomerCompanyUser reads lastName.
     */
    @SerializedName("surname")
    private String mSurname;
    @SerializedName("postalCode")
    private String mPostalCode;
    /**
     * The country code and the country name are stored independently, and no setter keeps them
     * consistent with each other.
     */
    @SerializedName("countryCode")
    private String mCountryCode;
    @SerializedName("countryName")
    private String mCountryName;
    @SerializedName("city")
    private String mCity;
    @SerializedName("street")
    private String mStreet;
    @SerializedName("streetNumber")
    private String mStreetNumber;
    @SerializedName("languageCode")
    private String mLanguageCode;

    public String getCity() {
        return mCity;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLanguageCode() {
        return mLanguageCode;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getStreetNumber() {
        return mStreetNumber;
    }

    public String getSurname() {
        return mSurname;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public void setCountryName(String countryName) {
        mCountryName = countryName;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLanguageCode(String languageCode) {
        mLanguageCode = languageCode;
    }

    public void setPostalCode(String postalCode) {
        mPostalCode = postalCode;
    }

    public void setStreet(String street) {
        mStreet = street;
    }

    public void setStreetNumber(String streetNumber) {
        mStreetNumber = streetNumber;
    }

    public void setSurname(String surname) {
        mSurname = surname;
    }


}
