package de.velrato.boschsi.chargeandpay.android.holder;

/**
 * Simple holder for a name.
 */
public class NameHolder {

    /**
     * Set only through the constructor.
     */
    private String name;

    public NameHolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
