/*
 * Immutable wrapper around one code string, set at construction and only read afterwards.
 */
package de.velrato.boschsi.chargeandpay.android.view.model;

public class CodeHolder {
    private final String code;

    public CodeHolder(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
