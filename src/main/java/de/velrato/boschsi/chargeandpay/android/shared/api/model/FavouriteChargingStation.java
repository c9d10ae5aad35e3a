/*
 * Gson model for one favourite charging station. Each field is bound by @SerializedName to a JSON
 * key, so a Java field can be renamed freely, but changing an annotation value changes the wire
 * format. Scalar details are Strings or Boolean wrappers, five attributes are List<String>, and
 * the location is nested in a FavouriteChargingStationAddress, which in turn holds a
 * FavouriteChargingStationGeoPosition. There is no logic: each getter and setter reads or replaces
 * exactly one field.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FavouriteChargingStation {

    @SerializedName("accessRestriction")
    private String accessRestriction;
    @SerializedName("accountId")
    private String accountId;
    @SerializedName("additionalInfo")
    private String additionalInfo;
    @SerializedName("address")
    private FavouriteChargingStationAddress address;
    /**
     * The explicit null initialiser means this list is null, not empty, until a setter or the JSON
     * fills it. A missing key therefore leaves it null, and callers must null-check before
     * iterating. The other List fields below behave the same way.
     */
    @SerializedName("authenticationModes")
    private List<String> authenticationModes = null;
    /**
     * Boolean wrapper, so it has three states: true, false, or null when the key is absent.
     * Auto-unboxing a null into a boolean throws NullPointerException.
     */
    @SerializedName("canBeReserved")
    private Boolean canBeReserved;
    @SerializedName("chargerCapacity")
    private String chargerCapacity;
    @SerializedName("chargingModes")
    private List<String> chargingModes = null;
    @SerializedName("deviceStatus")
    private String deviceStatus;
    /**
     * Kept as a separate String beside additionalInfo; neither value is derived from or checked
     * against the other.
     */
    @SerializedName("enAdditionalInfo")
    private String enAdditionalInfo;
    @SerializedName("evseIds")
    private List<String> evseIds = null;
    @SerializedName("hotlinePhoneNum")
    private String hotlinePhoneNum;
    /**
     * Same three-state Boolean as canBeReserved. Nothing here keeps it consistent with the
     * free-text openingHours below.
     */
    @SerializedName("openTwentyFourSeven")
    private Boolean openTwentyFourSeven;
    @SerializedName("openingHours")
    private String openingHours;
    /**
     * Plug types are kept as plain Strings rather than the PlugType enum, so a value outside that
     * enum passes through unchanged.
     */
    @SerializedName("plugTypes")
    private List<String> plugTypes = null;
    @SerializedName("powerCategories")
    private List<String> powerCategories = null;
    @SerializedName("stationName")
    private String stationName;

    public String getAccessRestriction() {
        return accessRestriction;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public FavouriteChargingStationAddress getAddress() {
        return address;
    }

    public List<String> getAuthenticationModes() {
        return authenticationModes;
    }

    public Boolean getCanBeReserved() {
        return canBeReserved;
    }

    public String getChargerCapacity() {
        return chargerCapacity;
    }

    public List<String> getChargingModes() {
        return chargingModes;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public String getEnAdditionalInfo() {
        return enAdditionalInfo;
    }

    public List<String> getEvseIds() {
        return evseIds;
    }

    public String getHotlinePhoneNum() {
        return hotlinePhoneNum;
    }

    public Boolean getOpenTwentyFourSeven() {
        return openTwentyFourSeven;
    }

    public String getOpeningHours() {
        return openingHours;
    }

    public List<String> getPlugTypes() {
        return plugTypes;
    }

    public List<String> getPowerCategories() {
        return powerCategories;
    }

    public String getStationName() {
        return stationName;
    }

    public void setAccessRestriction(String accessRestriction) {
        this.accessRestriction = accessRestriction;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public void setAddress(FavouriteChargingStationAddress address) {
        this.address = address;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show through getAuthenticationModes. The other list setters share this behaviour.
     */
    public void setAuthenticationModes(List<String> authenticationModes) {
        this.authenticationModes = authenticationModes;
    }

    public void setCanBeReserved(Boolean canBeReserved) {
        this.canBeReserved = canBeReserved;
    }

    public void setChargerCapacity(String chargerCapacity) {
        this.chargerCapacity = chargerCapacity;
    }

    public void setChargingModes(List<String> chargingModes) {
        this.chargingModes = chargingModes;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public void setEnAdditionalInfo(String enAdditionalInfo) {
        this.enAdditionalInfo = enAdditionalInfo;
    }

    public void setEvseIds(List<String> evseIds) {
        this.evseIds = evseIds;
    }

    public void setHotlinePhoneNum(String hotlinePhoneNum) {
        this.hotlinePhoneNum = hotlinePhoneNum;
    }

    public void setOpenTwentyFourSeven(Boolean openTwentyFourSeven) {
        this.openTwentyFourSeven = openTwentyFourSeven;
    }

    public void setOpeningHours(String openingHours) {
        this.openingHours = openingHours;
    }

    public void setPlugTypes(List<String> plugTypes) {
        this.plugTypes = plugTypes;
    }

    public void setPowerCategories(List<String> powerCategories) {
        this.powerCategories = powerCategories;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }
}
