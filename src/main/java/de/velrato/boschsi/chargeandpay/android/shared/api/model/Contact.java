/*
 * Pairs a telephone number with an evseId, as Gson reads them from the keys telNo and evseId. The
 * getter for the number is named getTelNum, while its setter is setTelNo.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Contact {

    @Expose
    @SerializedName("telNo")
    private String telNo;

    @Expose
    @SerializedName("evseId")
    private String evseId;

    public String getEvseId() {
        return evseId;
    }

    public String getTelNum() {
        return telNo;
    }

    public void setEvseId(String evseId) {
        this.evseId = evseId;
    }

    public void setTelNo(String telNo) {
        this.telNo = telNo;
    }
}
