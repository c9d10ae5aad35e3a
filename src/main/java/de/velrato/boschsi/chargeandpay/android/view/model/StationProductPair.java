/*
 * The constructor accepts a station and a product but keeps neither, so instances carry no state.
 */
package de.velrato.boschsi.chargeandpay.android.view.model;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.Product;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Station;

public class StationProductPair {

    public StationProductPair(Station station, Product product) {
    }
}
