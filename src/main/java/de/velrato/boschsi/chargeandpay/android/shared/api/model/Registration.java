/*
 * Write-only Gson model for a registration request. It has setters but no getters, so its values
 * are read only when the object is serialised. It nests an OptInConsent under "optInConsent".
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.SerializedName;

public class Registration {

    @SerializedName("email")
    private String mEmail;
    @SerializedName("language")
    private String mLanguage;
    @SerializedName("optInConsent")
    private OptInConsent mOptInConsent;
    @SerializedName("password")
    private String mPassword;
    /**
     * Set separately from mEmail; nothing here makes the two match.
     */
    @SerializedName("userId")
    private String mUserId;

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public void setLanguage(String mLanguage) { this.mLanguage = mLanguage; }

    public void setOptInConsent(OptInConsent mOptInConsent) {
        this.mOptInConsent = mOptInConsent;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }
}
