package de.velrato.boschsi.chargeandpay.android.holder;

/**
 * Callers of getDescription must expect an exception, never a value.
 */
public class DescriptionProvider {

    public String getDescription() {
        // not implemented: always throws a NullPointerException
        throw null;
    }
}
