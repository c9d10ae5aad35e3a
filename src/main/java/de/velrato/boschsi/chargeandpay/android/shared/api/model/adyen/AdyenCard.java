/*
 * Gson fills the variant, card number, unique card id and holder name of a card from the matching
 * JSON keys. All four are plain strings that stay null when absent, and the getters and setters
 * read and write them directly.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model.adyen;

import com.google.gson.annotations.SerializedName;

public class AdyenCard {

    /**
     * Package-private, so code in the same package can reach these fields without the accessors.
     */
    @SerializedName("variant")
    String variant;

    @SerializedName("cardNumber")
    String cardNumber;

    @SerializedName("cardUniqueId")
    String cardUniqueId;

    @SerializedName("holderName")
    String holderName;

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardUniqueId() {
        return cardUniqueId;
    }

    public String getHolderName() {
        return holderName;
    }

    public String getVariant() {
        return variant;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardUniqueId(String cardUniqueId) {
        this.cardUniqueId = cardUniqueId;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }
}
