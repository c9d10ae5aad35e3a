package de.velrato.boschsi.chargeandpay.android.holder;

/**
 * Has no fields; getDescription always answers null.
 */
public class DescriptionProvider {

    public String getDescription() {
        return null;
    }
}
