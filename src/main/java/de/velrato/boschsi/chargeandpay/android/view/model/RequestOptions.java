/*
 * The constructor takes a boolean but stores nothing, so instances hold no state.
 */
package de.velrato.boschsi.chargeandpay.android.view.model;

public class RequestOptions {

    public RequestOptions(boolean any) {
    }
}
