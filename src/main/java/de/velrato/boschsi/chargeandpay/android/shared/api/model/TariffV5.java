/*
 * Gson fills the two string arrays from the "types" and "text" keys, and either stays null when
 * its key is absent. The accessors hand out and store the arrays themselves.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.SerializedName;

public class TariffV5 {
    @SerializedName("types")
    String[] tariffTypes;
    @SerializedName("text")
    String[] tariffText;

    public String[] getTariffText() {
        return tariffText;
    }

    public String[] getTariffTypes() {
        return tariffTypes;
    }

    public void setTariffText(String[] tariffText) {
        this.tariffText = tariffText;
    }

    public void setTariffTypes(String[] tariffTypes) {
        this.tariffTypes = tariffTypes;
    }
}
