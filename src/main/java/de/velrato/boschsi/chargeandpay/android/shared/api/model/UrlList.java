/*
 * Maps one entry holding a country code, a default flag and a link URL. Each field is marked
 * @Expose, so it is kept even when Gson is set to handle only exposed fields.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UrlList {
    @SerializedName("countryCode")
    @Expose
    private String countryCode;
    /**
     * Boxed Boolean, so it is null when the key is missing, and unboxing getDefault() in a
     * condition would then throw.
     */
    @SerializedName("isDefault")
    @Expose
    private Boolean isDefault;
    @SerializedName("linkUrl")
    @Expose
    private String linkUrl;

    public String getCountryCode() {
        return countryCode;
    }

    public Boolean getDefault() {
        return isDefault;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDefault(Boolean aDefault) {
        isDefault = aDefault;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

}
