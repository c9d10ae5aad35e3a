/*
 * Gson model for a priced product, holding the amount, currency, id, minimum service fee, terms
 * and unit. Amount, currency and terms have getters but no setter in this class.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.SerializedName;

public class Product {

    /**
     * A primitive float, so it reads 0.0 rather than null when the key is missing. Float precision
     * is limited; for example 0.1f is not stored exactly.
     */
    @SerializedName("amount")
    private float mAmount;
    @SerializedName("currency")
    private String mCurrency;
    /**
     * A primitive long that defaults to 0 when absent, so an id of 0 cannot be told apart from a
     * missing one.
     */
    @SerializedName("id")
    private long mId;
    @SerializedName("minServiceFee")
    private float mMinServiceFee;
    @SerializedName("terms")
    private String mTerms;
    @SerializedName("unit")
    private String mUnit;

    public float getAmount() {
        return mAmount;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public long getId() {
        return mId;
    }

    public float getMinServiceFee() {
        return mMinServiceFee;
    }

    public String getTerms() {
        return mTerms;
    }

    public String getUnit() {
        return mUnit;
    }

    public void setId(long mId) {
        this.mId = mId;
    }

    public void setMinServiceFee(float mMinServiceFee) {
        this.mMinServiceFee = mMinServiceFee;
    }

    public void setUnit(String mUnit) {
        this.mUnit = mUnit;
    }
}
