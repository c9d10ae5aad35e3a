/*
 * Carries one name string, given at construction, with no setter.
 */
package de.velrato.boschsi.chargeandpay.android.view.model;

public class NameHolder {
    private String name;

    public NameHolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
