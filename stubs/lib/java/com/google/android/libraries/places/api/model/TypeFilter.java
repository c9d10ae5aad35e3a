package com.google.android.libraries.places.api.model;

/** Stand-in for the Places SDK type filter; the made-up places of net.PlacesClient are all geocoding results. */
public enum TypeFilter {
    /**
     * The SDK also has ADDRESS, CITIES, ESTABLISHMENT and REGIONS.
     */
    GEOCODE
}
