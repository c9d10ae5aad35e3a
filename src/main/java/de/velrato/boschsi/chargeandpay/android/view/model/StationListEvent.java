/*
 * Immutable carrier of the map centre and integer radius the station list is opened around.
 */
package de.velrato.boschsi.chargeandpay.android.view.model;

import com.google.android.gms.maps.model.LatLng;

/** Opens the station list around a map position. */
public class StationListEvent {
    private final LatLng center;
    /**
     * Its unit is set by whoever builds the event.
     */
    private final int radius;

    public StationListEvent(LatLng center, int radius) {
        this.center = center;
        this.radius = radius;
    }

    public LatLng getCenter() {
        return center;
    }

    public int getRadius() {
        return radius;
    }
}
