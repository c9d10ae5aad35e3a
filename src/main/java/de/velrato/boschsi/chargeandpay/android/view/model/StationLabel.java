/*
 * Model type without fields, constructed with no arguments.
 */
package de.velrato.boschsi.chargeandpay.android.view.model;

public class StationLabel {

    public StationLabel() {
    }

    public String getText() {
        throw null;
    }
}
