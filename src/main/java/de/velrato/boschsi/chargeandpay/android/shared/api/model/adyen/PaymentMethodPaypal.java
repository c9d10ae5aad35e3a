package de.velrato.boschsi.chargeandpay.android.shared.api.model.adyen;

/** A saved PayPal entry of {@link PaymentMethod}; the app reads none of its fields. */
public class PaymentMethodPaypal {
}
