/*
 * Holds the fields of one place that Gson reads from a nearby-search answer: its position, name,
 * rating and opening hours, with Geometry and Location nesting the coordinates as in the JSON.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model.poi;

import com.google.gson.annotations.SerializedName;

/** A place of a Google Places nearby-search answer. */
public class Result {

    /**
     * The coordinates are read through getGeometry().getLocation().
     */
    private Geometry geometry;
    private String name;
    /**
     * A boxed Double, so a place without a rating gives null rather than 0.
     */
    private Double rating;
    /**
     * The JSON key uses an underscore, so it is mapped to the camel-case field explicitly.
     */
    @SerializedName("opening_hours")
    private OpeningHours openingHours;

    public Geometry getGeometry() {
        return geometry;
    }

    public String getName() {
        return name;
    }

    public Double getRating() {
        return rating;
    }

    public OpeningHours getOpeningHours() {
        return openingHours;
    }

    public static class Geometry {
        private Location location;

        public Location getLocation() {
            return location;
        }
    }

    public static class Location {
        /**
         * Primitive fields, so missing coordinates read as 0.0 rather than null.
         */
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
