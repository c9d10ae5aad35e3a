package de.velrato.boschsi.chargeandpay.android.filter;

import com.google.android.gms.maps.model.Marker;

/** Highlights the marker of a station with a charging process in progress by pulsing it. */
public class RouteOverlay {

    /**
     * One animator per marker: add starts the pulsing and remove stops it.
     */
    private final MarkerAnimator animator;

    public RouteOverlay(Marker marker) {
        animator = new MarkerAnimator(marker);
    }

    public void add() {
        animator.animate();
    }

    public void remove() {
        animator.stop();
    }
}
