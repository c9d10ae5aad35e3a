package de.velrato.boschsi.chargeandpay.android.view.model;

/** Opens the web view: getUrl() url, getMd() md (title), getPareq() pareq (3-D Secure token, empty for plain pages). */
public class Adyen3DSRedirectEvent {
    /**
     * All final; the values pass unchanged to the web view.
     */
    private final String url, md, pareq;

    public Adyen3DSRedirectEvent(String url, String md, String pareq) {
        this.url = url;
        this.md = md;
        this.pareq = pareq;
    }

    public String getPareq() {
        return pareq;
    }

    public String getMd() {
        return md;
    }

    public String getUrl() {
        return url;
    }
}
