/*
 * Carries a user's rating of a spot: accessibility, operability and price as ints, plus a comment,
 * keyed by the spot's evseId. Gson writes each field under its annotated name.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Model class for charging spot feedback
 */
public class SpotFeedback {

    @SerializedName("accessibility")
    private final int mAccessibility;

    @SerializedName("operability")
    private final int mOperability;

    @SerializedName("price")
    private int mPrice;

    @SerializedName("evseId")
    private String mEvseId;

    @SerializedName("comment")
    private String mComment;

    /**
     * Parameter order differs from the field order: accessibility, evseId, price, operability,
     * comment.
     */
    public SpotFeedback(final int accessibility, final String evseId, final int price, final int operability, final String comment) {
        mAccessibility = accessibility;
        mEvseId = evseId;
        mPrice = price;
        mOperability = operability;
        mComment = comment;
    }
}
