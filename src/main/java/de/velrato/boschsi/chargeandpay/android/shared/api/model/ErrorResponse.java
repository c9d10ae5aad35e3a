/*
 * Maps an error body from the API: a top-level code and message, plus a list of per-field errors,
 * each with its own code, message and field name.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ErrorResponse {
    @SerializedName("code")
    private String mCode;
    @SerializedName("message")
    private String mMessage;
    /**
     * Has no setter, so only Gson fills it; it stays null when the body has no errors key.
     */
    @SerializedName("errors")
    private List<Error> mErrors;

    public String getCode() {
        return mCode;
    }

    public List<Error> getErrors() {
        return mErrors;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setCode(final String code) {
        mCode = code;
    }

    public void setMessage(final String message) {
        mMessage = message;
    }

    /**
     * Inside this class the name Error refers to this nested type and hides java.lang.Error.
     */
    public static class Error {
        @SerializedName("code")
        private String mCode;
        @SerializedName("message")
        private String mMessage;
        @SerializedName("field")
        private String mField;

        public String getCode() {
            return mCode;
        }

        public String getField() {
            return mField;
        }

        public String getMessage() {
            return mMessage;
        }
    }
}
