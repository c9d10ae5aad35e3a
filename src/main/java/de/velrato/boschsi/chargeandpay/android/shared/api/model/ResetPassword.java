package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson request body that carries one identifier under "userNameOrEmail". The field is final, with
 * no getter or setter.
 */
public class ResetPassword {

    @SerializedName("userNameOrEmail")
    private final String mUserNameOrEmail;

    /**
     * The constructor is the only way to set the value, which cannot change afterwards.
     */
    public ResetPassword(String mUserNameOrEmail) {
        this.mUserNameOrEmail = mUserNameOrEmail;
    }
}
