/*
 * Pairs a Google Maps LatLng coordinate with a title string. Both are set once in the constructor
 * and only read after that.
 */
package de.velrato.boschsi.chargeandpay.android.view.model;

import com.google.android.gms.maps.model.LatLng;

public class LocationTitle {
    private LatLng location;
    private String title;

    public LocationTitle(LatLng location, String title) {
        this.location = location;
        this.title = title;
    }

    public LatLng getLocation() {
        return location;
    }

    public String getTitle() {
        return title;
    }
}
