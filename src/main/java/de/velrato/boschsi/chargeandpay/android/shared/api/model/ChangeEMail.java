/*
 * A request body holding only a new mail address, which Gson writes under the key mailAddress.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.SerializedName;

public class ChangeEMail {
    @SerializedName("mailAddress")
    private String mMailAddress;

    public ChangeEMail(String mailAddress) {
        this.mMailAddress = mailAddress;
    }
}
