package de.velrato.boschsi.chargeandpay.android.holder;

/**
 * Simple holder for a count.
 */
public class CountHolder {

    /**
     * Defaults to whatever value is passed in; no range check is applied.
     */
    int count;

    public CountHolder(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
