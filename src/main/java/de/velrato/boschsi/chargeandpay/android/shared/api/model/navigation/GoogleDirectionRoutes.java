package de.velrato.boschsi.chargeandpay.android.shared.api.model.navigation;

import java.util.ArrayList;

/** One route of a Google Directions answer; the colour it was drawn in is kept locally. */
public class GoogleDirectionRoutes {

    private ArrayList<Legs> legs;
    /**
     * transient: Gson neither reads nor writes it, so the colour never comes from the answer.
     */
    private transient int routeColor;

    public ArrayList<Legs> getLegs() {
        return legs;
    }

    public void setRouteColor(int routeColor) {
        this.routeColor = routeColor;
    }
}
