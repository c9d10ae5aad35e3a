/*
 * Wraps one SpotList given to the constructor and returns that same reference, possibly null, from
 * getSpots.
 */
package de.velrato.boschsi.chargeandpay.android.holder;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpotList;

/**
 * Simple holder for a {@link SpotList}.
 */
public class SpotListHolder {

    SpotList spots;

    public SpotListHolder(SpotList spots) {
        this.spots = spots;
    }

    public SpotList getSpots() {
        return spots;
    }
}
