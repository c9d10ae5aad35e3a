/*
 * Immutable pairing of station details with an active flag. Both final fields are fixed at
 * construction, so changing either value needs a new holder.
 */
package de.velrato.boschsi.chargeandpay.android.view.model;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.StationDetails;

public class StationDetailsHolder {
    private final StationDetails stationDetails;
    private final boolean active;

    public StationDetailsHolder(StationDetails stationDetails, boolean active) {
        this.stationDetails = stationDetails;
        this.active = active;
    }

    public StationDetails getStationDetails() {
        return stationDetails;
    }

    public boolean isActive() {
        return active;
    }
}
