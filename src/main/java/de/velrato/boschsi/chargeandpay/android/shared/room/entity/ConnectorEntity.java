package de.velrato.boschsi.chargeandpay.android.shared.room.entity;

/**
 * Plain holder for one connector's power, voltage, plug type, EVSE id and status, plus a station
 * name string.
 */
public class ConnectorEntity {

    /**
     * This long field is a separate value from the string that getStationName returns.
     */
    public long stationName;

    private String stationNameCopy;
    private double power;
    private double voltage;
    private String plugType;
    private String evseId;
    private String status;

    /**
     * Returns stationNameCopy, not the long stationName field.
     */
    public String getStationName() {
        return stationNameCopy;
    }

    public double getPower() {
        return power;
    }

    public double getVoltage() {
        return voltage;
    }

    public String getPlugType() {
        return plugType;
    }

    public String getEvseId() {
        return evseId;
    }

    public String getStatus() {
        return status;
    }

    public void setStationNameCopy(String stationNameCopy) {
        this.stationNameCopy = stationNameCopy;
    }

    public void setPower(double power) {
        this.power = power;
    }

    public void setVoltage(double voltage) {
        this.voltage = voltage;
    }

    public void setPlugType(String plugType) {
        this.plugType = plugType;
    }

    public void setEvseId(String evseId) {
        this.evseId = evseId;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
