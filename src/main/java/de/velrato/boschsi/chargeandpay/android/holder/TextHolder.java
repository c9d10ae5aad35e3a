package de.velrato.boschsi.chargeandpay.android.holder;

/**
 * Simple holder for a text.
 */
public class TextHolder {

    /**
     * Package-private, so classes in this package can change it without a setter.
     */
    String text;

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
