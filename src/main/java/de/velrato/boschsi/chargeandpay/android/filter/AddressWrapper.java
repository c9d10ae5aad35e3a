/*
 * Wraps an Address and delegates toString to it, so the wrapped Address must not be null.
 */
package de.velrato.boschsi.chargeandpay.android.filter;

import android.location.Address;

public final class AddressWrapper {
    private final Address address;

    public AddressWrapper(Address address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return this.address.toString();
    }
}
