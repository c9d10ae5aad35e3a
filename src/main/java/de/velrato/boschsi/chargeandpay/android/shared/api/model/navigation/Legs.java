/*
 * Holds a leg's distance text and its steps, both read by Gson.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model.navigation;

import java.util.ArrayList;

/** A leg of a route: {"distance": {"text"}, "steps": [...]}. */
public class Legs {

    /**
     * Public, so callers read distance.getText() directly; it is null when the key is absent.
     */
    public Distance distance;
    /**
     * Each step holds the encoded polyline of that part of the leg.
     */
    private ArrayList<Steps> steps;

    public ArrayList<Steps> getSteps() {
        return steps;
    }

    public static class Distance {
        private String text;

        public String getText() {
            return text;
        }
    }
}
