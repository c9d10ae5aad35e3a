package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * Hold data for Start Charging.
 */
public class StartCharging {

    @SerializedName("correlationId")
    private String mCorrelationId;

    @SerializedName("spotIdentification")
    private SpotIdentification mIdentification;

    /**
     * @param correlationId the correlation Id to set
     */
    public void setCorrelationId(String correlationId) {
        this.mCorrelationId = correlationId;
    }

    /**
     * @param identification the Spot Identification of StartCharging process
     */
    public void setIdentification(SpotIdentification identification) {
        this.mIdentification = identification;
    }
}
