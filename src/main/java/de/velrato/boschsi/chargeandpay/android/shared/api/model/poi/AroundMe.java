/*
 * Holds the list of places Gson reads from a nearby search.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model.poi;

import java.util.ArrayList;
import java.util.List;

/** Google Places nearby-search answer: {"results": [...]}. */
public class AroundMe {

    /**
     * Starts as an empty list, so getResults is not null when the key is missing.
     */
    private List<Result> results = new ArrayList<>();

    public List<Result> getResults() {
        return results;
    }
}
