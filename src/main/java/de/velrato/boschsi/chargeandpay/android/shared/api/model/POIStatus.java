/*
 * Holds the UI state for a map of points of interest. It maps each Marker to its Result, keeps
 * separate Marker lists for restaurants and shopping, and stores on/off flags for each category, a
 * volume flag and a settings-button rotation flag. Getters return the live objects themselves, so
 * callers that change a returned list or map change this state.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.android.gms.maps.model.Marker;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.poi.Result;

import java.util.ArrayList;
import java.util.HashMap;

public class POIStatus {
    /**
     * Package-private and started as an empty map; setMarkerWithResultList replaces it with the
     * caller's own map instance.
     */
    HashMap<Marker,Result> mMarkerWithResultList=new HashMap<>();
    private ArrayList<Marker> markerListRestaurant = new ArrayList<>();
    private ArrayList<Marker> markerListShopping = new ArrayList<>();
    /**
     * Both categories start as displayed (true) and are toggled through the matching setters.
     */
    private boolean isRestaurantDisplayed=true;
    private boolean isShoppingDisplayed=true;

    public void setSettingButtonRotated(boolean pSettingButtonRotated) {
        this.isSettingButtonRotated = pSettingButtonRotated;
    }

    public boolean isSettingButtonRotated() {

        return isSettingButtonRotated;
    }
    /**
     * Starts as false. Because fields are initialised at construction, declaring it after its
     * accessors makes no difference.
     */
    private boolean isSettingButtonRotated=false;

    public boolean isVolumeOn() {
        return isVolumeOn;
    }

    public void setVolume(boolean  isVolumeOn) {
        this.isVolumeOn = isVolumeOn;
    }

    private boolean isVolumeOn=true;

    public void setMarkerWithResultList(HashMap<Marker, Result> pMarkerWithResultList) {
        mMarkerWithResultList = pMarkerWithResultList;
    }

    public HashMap<Marker, Result> getMarkerWithResultList() {

        return mMarkerWithResultList;
    }



    public ArrayList<Marker> getMarkerListShopping() {
        return markerListShopping;
    }

    public void setShoppingDisplayed(boolean pShoppingSelected){
        isShoppingDisplayed=pShoppingSelected;
    }

    public boolean isShoppingDisplayed() {
        return isShoppingDisplayed;
    }

    public boolean isRestaurantDisplayed() {
        return isRestaurantDisplayed;
    }

    public void setRestaurantDisplayed(boolean pRestaurantSelected){
        isRestaurantDisplayed=pRestaurantSelected;
    }

    /**
     * Stores the caller's list reference, which may be null. The clear methods below tolerate a
     * null list.
     */
    public void setMarkerListRestaurant(ArrayList<Marker> pMarkerList) {
        markerListRestaurant=pMarkerList;
    }


    public ArrayList<Marker> getMarkerListRestaurant() {
        return markerListRestaurant;
    }

    public void setMarkerListShopping(ArrayList<Marker> pMarkerList) {
        markerListShopping=pMarkerList;
    }


    /**
     * Runs only when the list is non-null and non-empty. clear() empties that list object itself,
     * so a list passed in through setMarkerListRestaurant is emptied for the caller as well.
     */
    public void clearRestaurantData() {
        if(markerListRestaurant!=null&&markerListRestaurant.size()>0)
        {
            markerListRestaurant.clear();
        }

    }


    public void clearShoppingData() {
        if(markerListShopping!=null&&markerListShopping.size()>0)
        {
            markerListShopping.clear();
        }

    }
}
