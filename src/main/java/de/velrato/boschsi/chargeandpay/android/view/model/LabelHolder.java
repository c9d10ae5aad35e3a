/*
 * Carries one label string, read via getLabel; the field is package-visible.
 */
package de.velrato.boschsi.chargeandpay.android.view.model;

public class LabelHolder {
    String label;

    public LabelHolder(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
