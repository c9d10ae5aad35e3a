/*
 * Gson model for a password change, holding the old and new passwords under "oldPassword" and
 * "newPassword". It does no checks; both values are plain Strings.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.SerializedName;

public class Password {

    @SerializedName("newPassword")
    private String mNewPassword;
    @SerializedName("oldPassword")
    private String mOldPassword;

    public String getNewPassword() {
        return mNewPassword;
    }

    public String getOldPassword() {
        return mOldPassword;
    }

    public void setNewPassword(String mNewPassword) {
        this.mNewPassword = mNewPassword;
    }

    public void setOldPassword(String mOldPassword) {
        this.mOldPassword = mOldPassword;
    }
}
