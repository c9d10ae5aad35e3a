/*
 * Pairs an account type string with an OptInConsent object, both read by Gson from the
 * "accountType" and "optInConsent" keys. Either is null when its key is absent, and the setters
 * simply replace the stored value.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.SerializedName;

public class UserAccountType {

    @SerializedName("accountType")
    private String accountType;

    @SerializedName("optInConsent")
    private OptInConsent optInConsent;

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public OptInConsent getOptInConsent() {
        return optInConsent;
    }

    public void setOptInConsent(OptInConsent optInConsent) {
        this.optInConsent = optInConsent;
    }

}
