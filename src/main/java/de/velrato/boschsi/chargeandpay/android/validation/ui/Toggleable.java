/*
 * A validated source whose validity can be queried and whose enabled state can be set.
 */
package de.velrato.boschsi.chargeandpay.android.validation.ui;

public interface Toggleable<T> extends ValidatedSource<T> {
    boolean isValid();
    void setEnabled(final boolean enabled);
}
