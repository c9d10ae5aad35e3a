/*
 * Gson model holding one RFID card number, serialised under the lower-case key "rfidCardNumber".
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.SerializedName;

public class RFID {

    @SerializedName("rfidCardNumber")
    private String RFIDCardNumber;

    public String getRFIDCardNumber() {
        return RFIDCardNumber;
    }

    /**
     * The parameter differs from the field only in letter case, so the assignment needs no
     * "this.".
     */
    public void setRFIDCardNumber(String rfidCardNumber) {
        RFIDCardNumber = rfidCardNumber;
    }
}
