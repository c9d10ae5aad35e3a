/*
 * Carries one URL string in a package-visible field, read via getUrl.
 */
package de.velrato.boschsi.chargeandpay.android.view.model;

public class UrlHolder {
    String url;

    public UrlHolder(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
