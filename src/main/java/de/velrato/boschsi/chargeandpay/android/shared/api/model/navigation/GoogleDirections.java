/*
 * Holds the routes Gson reads from a Directions answer.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model.navigation;

import java.util.ArrayList;

/** Google Directions API answer: {"routes": [...]}. */
public class GoogleDirections {

    /**
     * Null when the answer has no "routes" key.
     */
    private ArrayList<GoogleDirectionRoutes> routes;

    public ArrayList<GoogleDirectionRoutes> getRoutes() {
        return routes;
    }
}
