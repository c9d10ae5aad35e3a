package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.SerializedName;

import de.velrato.boschsi.chargeandpay.android.filter.Coordinates;

/**
 * SpotDetails holds the information/ details of the corresponding to charging spot
 */
public class SpotDetails {

    /**
     * Plain Gson model for one charging spot's details; package-private fields are filled directly
     * by deserialization.
     */
    @SerializedName(value = "accessType")
    String mAccessType;

    @SerializedName(value = "additionalInfo")
    String mAdditionalInfo;

    @SerializedName(value = "address")
    String mAddress;

    /**
     * Array fields stay null when the key is absent from the response; callers such as SpotList
     * check for null and empty.
     */
    @SerializedName("authenticationModes")
    String[] mAuthenticationModes;

    @SerializedName("chargerCapacity")
    String mChargerCapacity;

    @SerializedName(value = "chargerCapacityText")
    String mChargerCapacityText;

    @SerializedName("chargingModes")
    String[] mChargingModes;

    /**
     * Both "coordinates" and "geoCoordinate" map to the same type but are separate fields; neither
     * is derived from the other here.
     */
    @SerializedName("coordinates")
    Coordinates mCoordinates;

    @SerializedName("cpoName")
    String mCpoName;

    @SerializedName("evseId")
    String mEvseId;

    @SerializedName("floor")
    String mFloor;

    @SerializedName("geoCoordinate")
    Coordinates mGeoCoordinate;

    @SerializedName("hotline")
    String mHotLine;

    /**
     * Primitive flags default to false when the key is missing, so absence reads the same as
     * false.
     */
    @SerializedName("open24Hours")
    boolean mOpen24Hours;

    @SerializedName("openingHours")
    String mOpeningHours;

    @SerializedName("plugTypes")
    String[] mPlugTypes;

    @SerializedName("remoteControllable")
    boolean mRemoteControllable;

    @SerializedName("stationName")
    String mStationName;

    @SerializedName("status")
    String mStatus;

    @SerializedName("tariff")
    String mTariff;

    /**
     * @return accessType
     */
    public String getAccessType() {
        return mAccessType;
    }

    /**
     * @return additionalInfo
     */
    public String getAdditionalInfo() {
        return mAdditionalInfo;
    }

    /**
     * @return address
     */
    public String getAddress() {
        return mAddress;
    }

    /**
     * @return authenticationModes
     */
    public String[] getAuthenticationModes() {
        // The stored array itself is returned, so changes by the caller are seen by this object.
        return mAuthenticationModes;
    }

    /**
     * @return chargerCapacity
     */
    public String getChargerCapacity() {
        return mChargerCapacity;
    }

    /**
     * @return chargerCapacityText
     */
    public String getChargerCapacityText() {
        return mChargerCapacityText;
    }

    /**
     * @return chargingModes
     */
    public String[] getChargingModes() {
        return mChargingModes;
    }

    /**
     * @return coordinates (derived)
     */
    public Coordinates getCoordinates() {
        return mCoordinates;
    }

    /**
     * @return cpoName
     */
    public String getCpoName() {
        return mCpoName;
    }

    /**
     * @return evseId
     */
    public String getEvseId() {
        return mEvseId;
    }

    /**
     * @return floor
     */
    public String getFloor() {
        return mFloor;
    }

    /**
     * @return geoCoordinates
     */
    public Coordinates getGeoCoordinate() {
        return mGeoCoordinate;
    }

    /**
     * @return hotline
     */
    public String getHotLine() {
        return mHotLine;
    }

    /**
     * @return open24Hours
     */
    public boolean isOpen24Hours() {
        return mOpen24Hours;
    }

    /**
     * @return openingHours
     */
    public String getOpeningHours() {
        return mOpeningHours;
    }

    /**
     * @return plugTypes
     */
    public String[] getPlugTypes() {
        return mPlugTypes;
    }

    /**
     * @return remoteControllable
     */
    public boolean isRemoteControllable() {
        return mRemoteControllable;
    }

    /**
     * @return stationName
     */
    public String getStationName() {
        return mStationName;
    }

    /**
     * @return status
     */
    public String getStatus() {
        return mStatus;
    }

    /**
     * @return tariff
     */
    public String getTariff() {
        return mTariff;
    }

    /**
     * @param accessType the accessType to set
     */
    public void setAccessType(String accessType) {
        mAccessType = accessType;
    }

    /**
     * @param additionalInfo the additionalInfo to set
     */
    public void setAdditionalInfo(String additionalInfo) {
        mAdditionalInfo = additionalInfo;
    }

    /**
     * @param address the address to set
     */
    public void setAddress(String address) {
        mAddress = address;
    }

    /**
     * @param authenticationModes the authenticationModes to set
     */
    public void setAuthenticationModes(String[] authenticationModes) {
        mAuthenticationModes = authenticationModes;
    }

    /**
     * @param chargerCapacity the chargerCapacity to set
     */
    public void setChargerCapacity(String chargerCapacity) {
        mChargerCapacity = chargerCapacity;
    }

    /**
     * @param chargerCapacityText the chargerCapacityText to set
     */
    public void setChargerCapacityText(String chargerCapacityText) {
        mChargerCapacityText = chargerCapacityText;
    }

    /**
     * @param chargingModes the chargingModes to set
     */
    public void setChargingModes(String[] chargingModes) {
        mChargingModes = chargingModes;
    }

    /**
     * @param coordinates the coordinates to set
     */
    public void setCoordinates(Coordinates coordinates) {
        mCoordinates = coordinates;
    }

    /**
     * @param cpoName the cpoName to set
     */
    public void setCpoName(String cpoName) {
        mCpoName = cpoName;
    }

    /**
     * @param evseId the evseId to set
     */
    public void setEvseId(String evseId) {
        mEvseId = evseId;
    }

    /**
     * @param floor the floor to set
     */
    public void setFloor(String floor) {
        mFloor = floor;
    }

    /**
     * @param geoCoordinate the geoCoordinates
     */
    public void setGeoCoordinate(Coordinates geoCoordinate) {
        mGeoCoordinate = geoCoordinate;
    }

    /**
     * @param hotLine the hotline to set
     */
    public void setHotLine(String hotLine) {
        mHotLine = hotLine;
    }

    /**
     * @param open24Hours the open24hours to set
     */
    public void setOpen24Hours(boolean open24Hours) {
        mOpen24Hours = open24Hours;
    }

    /**
     * @param openingHours the openingHours to set
     */
    public void setOpeningHours(String openingHours) {
        mOpeningHours = openingHours;
    }

    /**
     * @param plugTypes the plugTypes to set
     */
    public void setPlugTypes(String[] plugTypes) {
        mPlugTypes = plugTypes;
    }

    /**
     * @param remoteControllable the remoteControllable to set
     */
    public void setRemoteControllable(boolean remoteControllable) {
        mRemoteControllable = remoteControllable;
    }

    /**
     * @param stationName the stationName to set
     */
    public void setStationName(String stationName) {
        mStationName = stationName;
    }

    /**
     * @param status the status to set
     */
    public void setStatus(String status) {
        mStatus = status;
    }

    /**
     * @param tariff the tariff to set
     */
    public void setTariff(String tariff) {
        mTariff = tariff;
    }
}
