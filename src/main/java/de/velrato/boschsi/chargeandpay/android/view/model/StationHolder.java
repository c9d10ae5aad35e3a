/*
 * Immutable wrapper around one Station, whose final field is set only in the constructor.
 */
package de.velrato.boschsi.chargeandpay.android.view.model;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.Station;

public class StationHolder {
    private final Station station;

    public StationHolder(Station station) {
        this.station = station;
    }

    public Station getStation() {
        return station;
    }
}
