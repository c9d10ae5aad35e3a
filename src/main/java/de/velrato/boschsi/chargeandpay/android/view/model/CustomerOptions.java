/*
 * Pairs a customer with a receipt flag. The one-argument constructor leaves withReceipt at its
 * default of false. Both fields are package-visible, so code in the same package can change them
 * after construction.
 */
package de.velrato.boschsi.chargeandpay.android.view.model;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.Customer;

public class CustomerOptions {
    Customer customer;

    boolean withReceipt;

    public CustomerOptions(Customer customer) {
        this.customer = customer;
    }

    public CustomerOptions(Customer customer, boolean withReceipt) {
        this.customer = customer;
        this.withReceipt = withReceipt;
    }

    public Customer getCustomer() {
        return customer;
    }

    public boolean isWithReceipt() {
        return withReceipt;
    }
}
