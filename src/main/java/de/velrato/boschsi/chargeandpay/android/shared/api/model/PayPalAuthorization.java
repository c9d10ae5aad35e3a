package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Final Gson model that wraps a single authorization code string, serialised under
 * "authorizationCode". The constructor sets the code and the setter can replace it.
 */
public final class PayPalAuthorization {

    @SerializedName("authorizationCode")
    private String mAuthorizationCode;

    public PayPalAuthorization(String authorizationCode) {
        this.mAuthorizationCode = authorizationCode;
    }

    public String getAuthorizationCode() {
        return mAuthorizationCode;
    }

    public void setAuthorizationCode(String mAuthorizationCode) {
        this.mAuthorizationCode = mAuthorizationCode;
    }
}
