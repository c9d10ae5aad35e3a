/*
 * Describes one stored payment option as Gson reads it: its type, display name, id, and expiry
 * month and year, all strings that are null when their key is absent. PaymentOptions sorts a list
 * of these by the type string. It treats "paypal" in any letter case as PayPal and every other
 * type as a card, so the type field decides which list an option lands in.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model.adyen;

import com.google.gson.annotations.SerializedName;

public class PaymentOption {
    /**
     * Must be non-null for options filtered by PaymentOptions, which calls equalsIgnoreCase on it.
     */
    @SerializedName("type")
    String type;

    @SerializedName("displayName")
    String displayName;

    @SerializedName("paymentOptionId")
    String paymentOptionId;

    @SerializedName("expiryMonth")
    String expiryMonth;

    @SerializedName("expiryYear")
    String expiryYear;

    public String getDisplayName() {
        return displayName;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public String getPaymentOptionId() {
        return paymentOptionId;
    }

    public String getType() {
        return type;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public void setPaymentOptionId(String paymentOptionId) {
        this.paymentOptionId = paymentOptionId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
