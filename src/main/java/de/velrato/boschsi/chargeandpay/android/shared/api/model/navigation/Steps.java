package de.velrato.boschsi.chargeandpay.android.shared.api.model.navigation;

/** A step of a leg: {"polyline": {"points": "<encoded polyline>"}}. */
public class Steps {

    private Polyline polyline;

    public Polyline getPolyline() {
        return polyline;
    }

    public static class Polyline {
        /**
         * Encoded polyline text as received; nothing here decodes it.
         */
        public String points;
    }
}
