/*
 * Gson model for a single opt-in consent, carrying the consent flag together with its type,
 * country code and language code. It is nested inside Registration and RegistrationCompanyUser
 * under "optInConsent".
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.SerializedName;

public class OptInConsent {

    /**
     * A primitive boolean, so it is always serialised as true or false and can never be null.
     */
    @SerializedName("consent")
    private boolean mConsent;
    @SerializedName("type")
    private String mType;
    @SerializedName("countryCode")
    private String mCountryCode;
    @SerializedName("languageCode")
    private String mLanguageCode;

    /**
     * The only constructor sets all four fields at once. Each setter below later replaces one of
     * them.
     */
    public OptInConsent(boolean pConsent, String pType, String pCountryCode, String pLanguageCode) {
        this.mConsent = pConsent;
        this.mType = pType;
        this.mCountryCode = pCountryCode;
        this.mLanguageCode = pLanguageCode;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getLanguageCode() {
        return mLanguageCode;
    }

    public String getType() {
        return mType;
    }

    /**
     * Boolean accessor in "is" form; it returns the primitive value directly.
     */
    public boolean isConsent() {
        return mConsent;
    }

    public void setConsent(boolean mConsent) {
        this.mConsent = mConsent;
    }

    public void setCountryCode(String mCountryCode) {
        this.mCountryCode = mCountryCode;
    }

    public void setLanguageCode(String mLanguageCode) {
        this.mLanguageCode = mLanguageCode;
    }

    public void setType(String mType) {
        this.mType = mType;
    }
}
