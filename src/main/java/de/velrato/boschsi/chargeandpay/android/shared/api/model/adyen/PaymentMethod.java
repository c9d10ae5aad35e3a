/*
 * Gson reads the selected payment id, a list of AdyenCard entries and a list of
 * PaymentMethodPaypal entries. Both lists start empty, so a fresh instance has no null list. Gson
 * stores null when the JSON holds an explicit null, and the setters accept null as well.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model.adyen;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PaymentMethod {
    /**
     * Public fields can be read and written directly, bypassing the accessors.
     */
    @SerializedName("selectedPaymentId")
    public String selectedPaymentId;
    @SerializedName("cardList")
    public List<AdyenCard> cardList = new ArrayList<AdyenCard>();
    @SerializedName("paypal")
    public List<PaymentMethodPaypal> paypal = new ArrayList<PaymentMethodPaypal>();

    public List<AdyenCard> getCardList() {
        return cardList;
    }

    public List<PaymentMethodPaypal> getPaypal() {
        return paypal;
    }

    public String getSelectedPaymentId() {
        return selectedPaymentId;
    }

    public void setCardList(List<AdyenCard> cardList) {
        this.cardList = cardList;
    }

    public void setPaypal(List<PaymentMethodPaypal> paypal) {
        this.paypal = paypal;
    }

    public void setSelectedPaymentId(String selectedPaymentId) {
        this.selectedPaymentId = selectedPaymentId;
    }
}
