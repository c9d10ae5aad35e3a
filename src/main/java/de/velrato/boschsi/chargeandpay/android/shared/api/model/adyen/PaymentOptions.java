/*
 * Holds the payment options and the default option id from JSON, and splits the options by type.
 * getCardPaymentOptions and getPaypalPaymentOptions both run the generic select helper, each with
 * one of two complementary predicates, so each option lands in exactly one of the two results.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model.adyen;

import com.google.android.gms.common.util.Predicate;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;

public class PaymentOptions {

    @SerializedName("defaultPaymentOptionId")
    String defaultPaymentOptionId;
    @SerializedName("paymentOptions")
    ArrayList<PaymentOption> paymentOptions;

    /**
     * Matches "paypal" in any letter case, such as "PayPal"; a null type throws
     * NullPointerException here.
     */
    private Predicate<PaymentOption> selectTypePaypal = new Predicate<PaymentOption>() {
        @Override
        public boolean apply(PaymentOption option) {
            return option.getType().equalsIgnoreCase("paypal");
        }
    };

    private Predicate<PaymentOption> selectTypeCard = new Predicate<PaymentOption>() {
        @Override
        public boolean apply(PaymentOption option) {
            // Exact complement of the PayPal check, so any other type, including an empty string,
            // counts as a card.
            return !option.getType().equalsIgnoreCase("paypal");
        }
    };

    /**
     * Returns a new list in source order and leaves the input unchanged; it holds the same option
     * objects.
     */
    private <T> ArrayList<T> select(Collection<T> target,
                               Predicate<T> predicate) {
        ArrayList<T> result = new ArrayList<>();
        for (T elementIn : target) {
            if (predicate.apply(elementIn)) {
                result.add(elementIn);
            }
        }
        return result;
    }

    public ArrayList<PaymentOption> getCardPaymentOptions() {
        ArrayList<PaymentOption> result = new ArrayList<>();
        // A null or empty list yields a fresh empty list, so the caller never gets null; the size
        // check only skips an empty loop.
        return (paymentOptions != null && paymentOptions.size() > 0) ? select(paymentOptions, selectTypeCard) : result;
    }

    public String getDefaultPaymentOptionId() {
        return defaultPaymentOptionId;
    }

    public ArrayList<PaymentOption> getPaymentOptions() {
        // Unlike the filtered getters, this returns the stored list itself, which is null when the
        // JSON lacked the key.
        return paymentOptions;
    }

    public ArrayList<PaymentOption> getPaypalPaymentOptions() {
        ArrayList<PaymentOption> result = new ArrayList<>();
        return (paymentOptions != null && paymentOptions.size() > 0) ? select(paymentOptions, selectTypePaypal) : result;
    }

    public void setDefaultPaymentOptionId(String defaultPaymentOptionId) {
        this.defaultPaymentOptionId = defaultPaymentOptionId;
    }

    public void setPaymentOptions(ArrayList<PaymentOption> paymentOptions) {
        this.paymentOptions = paymentOptions;
    }

}
