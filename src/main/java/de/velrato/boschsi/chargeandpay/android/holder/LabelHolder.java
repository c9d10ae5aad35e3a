package de.velrato.boschsi.chargeandpay.android.holder;

/**
 * Simple holder for a label.
 */
public class LabelHolder {

    /**
     * Set only through the constructor.
     */
    String label;

    public LabelHolder(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
