package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import java.util.List;

/**
 * Holds the station, its spot details, product and charging processes
 */
public class StationDetails  {

    Product mProduct;

    Station mStation;

    SpotDetails mSpotDetails;

    List<ChargingProcess> chargingProcesses = null;

    /**
     * @return list of charging processes
     */
    public List<ChargingProcess> getChargingProcesses() {
        return chargingProcesses;
    }

    /**
     * @return product by {@link Product}
     */
    public Product getProduct() {
        return mProduct;
    }

    /**
     * @return spot details
     */
    public SpotDetails getSpotDetails() {
        return mSpotDetails;
    }

    /**
     * @return station
     */
    public Station getStation() {
        return mStation;
    }

    /**
     * @param chargingProcesses the charging processes to set
     */
    public void setChargingProcesses(List<ChargingProcess> chargingProcesses) {
        this.chargingProcesses = chargingProcesses;
    }

    /**
     * @param product the product to set
     */
    public void setProduct(Product product) {
        mProduct = product;
    }

    /**
     * @param spotDetails the spotDetails set
     */
    public void setSpotDetails(SpotDetails spotDetails) {
        mSpotDetails = spotDetails;
    }

    /**
     * @param station the station to set
     */
    public void setStation(Station station) {
        mStation = station;
    }
}
