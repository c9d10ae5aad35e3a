/*
 * Model type with no fields, built through a no-argument constructor.
 */
package de.velrato.boschsi.chargeandpay.android.view.model;

public class StationCounter {

    public StationCounter() {
    }

    public int getCount() {
        throw null;
    }
}
