/*
 * Wraps a boxed Boolean, so the flag can be true, false or null.
 */
package de.velrato.boschsi.chargeandpay.android.view.model;

public class EnabledFlag {
    private Boolean enabled;

    public EnabledFlag(Boolean enabled) {
        this.enabled = enabled;
    }

    public Boolean getEnabled() {
        return enabled;
    }
}
