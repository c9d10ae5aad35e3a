/*
 * Model type holding no fields, created through a no-argument constructor.
 */
package de.velrato.boschsi.chargeandpay.android.view.model;

public class StationDescriptor {

    public StationDescriptor() {
    }

    public String getDescription() {
        throw null;
    }
}
