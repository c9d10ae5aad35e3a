package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * Hold data about details of spots.
 */
public class SpotsDetail {

    @SerializedName("evseId")
    private String mEvseId;

    /**
     * Number is used so Gson keeps integer and decimal capacities without picking a primitive
     * type.
     */
    @SerializedName("chargerCapacity")
    private Number mChargerCapacity;

    /**
     * Starts as an empty list, but Gson may replace it with null when the JSON has null.
     */
    @SerializedName("plugTypes")
    private List<String> mPlugTypes = new ArrayList<>();

    /**
     * @return charger capacity
     */
    public Number getChargerCapacity() {
        return mChargerCapacity;
    }

    /**
     * @return EVSE ID
     */
    public String getEvseId() {
        return mEvseId;
    }

    /**
     * @return plug types
     */
    public List<String> getPlugTypes() {
        return mPlugTypes;
    }

    /**
     * @param capacity the capacity
     */
    public void setChargerCapacity(final Number capacity) {
        mChargerCapacity = capacity;
    }

    /**
     * @param spotId the EVSE spot id
     */
    public void setEvseId(final String spotId) {
        mEvseId = spotId;
    }

    /**
     * @param plugTypes the plug types
     */
    public void setPlugTypes(final List<String> plugTypes) {
        mPlugTypes = plugTypes;
    }
}
