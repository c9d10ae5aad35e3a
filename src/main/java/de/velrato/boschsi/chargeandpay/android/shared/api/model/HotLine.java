/*
 * Gson model that pairs a country code with a hotline number, both kept as plain Strings with
 * @Expose set. Neither field is validated or formatted here.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HotLine {

    @Expose
    @SerializedName("countryCode")
    private String countryCode;
    @Expose
    @SerializedName("hotlineNumber")
    private String hotlineNumber;

    public String getCountryCode() {
        return countryCode;
    }

    public String getHotlineNumber() {
        return hotlineNumber;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setHotlineNumber(String hotlineNumber) {
        this.hotlineNumber = hotlineNumber;
    }
}
