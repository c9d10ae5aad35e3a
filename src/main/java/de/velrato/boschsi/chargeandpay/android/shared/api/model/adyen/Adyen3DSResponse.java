/*
 * Holds the single "token3ds" string of a JSON response, null if the key is missing.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model.adyen;

import com.google.gson.annotations.SerializedName;

public class Adyen3DSResponse {

    @SerializedName("token3ds")
    String token3ds;

    public String getToken3ds() {
        return token3ds;
    }

    public void setToken3ds(String token3ds) {
        this.token3ds = token3ds;
    }
}
