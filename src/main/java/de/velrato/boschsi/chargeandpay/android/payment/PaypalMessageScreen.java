/*
 * A PayPal message screen that adds nothing to PaypalMessageFragment.
 */
package de.velrato.boschsi.chargeandpay.android.payment;

public class PaypalMessageScreen extends PaypalMessageFragment {

}
