/*
 * Gson model that attaches a current mileage to one charging process, identified by its id string.
 * The mileage is an Integer wrapper, so it stays null until it is set.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.SerializedName;

public class MileageSave {

    @SerializedName("chargingProcessId")
    private String chargingProcessId;
    /**
     * With Gson's default settings a null Integer is left out of the JSON, rather than being sent
     * as zero.
     */
    @SerializedName("currentMileage")
    private Integer currentMileage;

    public String getChargingProcessId() {
        return chargingProcessId;
    }

    public Integer getCurrentMileage() {
        return currentMileage;
    }

    public void setChargingProcessId(String chargingProcessId) {
        this.chargingProcessId = chargingProcessId;
    }

    public void setCurrentMileage(Integer currentMileage) {
        this.currentMileage = currentMileage;
    }
}
