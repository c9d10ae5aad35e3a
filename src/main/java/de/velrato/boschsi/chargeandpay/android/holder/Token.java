package de.velrato.boschsi.chargeandpay.android.holder;

/**
 * Has no fields or methods.
 */
public class Token {
}
