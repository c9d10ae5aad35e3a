package de.velrato.boschsi.chargeandpay.android.shared.api.model.adyen;

import com.google.gson.annotations.SerializedName;

/** Request body for adding a payment option (type and encrypted data); sent empty to set a default. */
public class AddPaymentOption {
    /**
     * The JSON names are fixed by the annotations; a field never set stays null.
     */
    @SerializedName("type")
    String type;
    @SerializedName("data")
    String data;

    public void setType(String type) {
        this.type = type;
    }

    public void setData(String data) {
        this.data = data;
    }
}
