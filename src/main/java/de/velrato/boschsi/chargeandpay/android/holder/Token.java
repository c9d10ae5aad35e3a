package de.velrato.boschsi.chargeandpay.android.holder;

/**
 * Has no fields; getValue always answers null.
 */
public class Token {
    public Object getValue() {
        return null;
    }
}
