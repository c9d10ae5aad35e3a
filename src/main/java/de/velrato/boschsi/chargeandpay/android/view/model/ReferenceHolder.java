/*
 * Wraps one reference string, passed to the constructor and returned unchanged by getReference.
 */
package de.velrato.boschsi.chargeandpay.android.view.model;

public class ReferenceHolder {
    private String reference;

    public ReferenceHolder(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }
}
