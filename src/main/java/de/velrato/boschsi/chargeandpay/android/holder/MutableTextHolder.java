package de.velrato.boschsi.chargeandpay.android.holder;

/**
 * Simple holder for a text which can be changed.
 */
public class MutableTextHolder {

    /**
     * Null until setValue is called, since there is no constructor.
     */
    String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
