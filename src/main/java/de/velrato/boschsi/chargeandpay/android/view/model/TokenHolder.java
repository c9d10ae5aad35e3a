/*
 * Wraps one token string, fixed at construction and exposed through getToken.
 */
package de.velrato.boschsi.chargeandpay.android.view.model;

public class TokenHolder {
    private String token;

    public TokenHolder(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
