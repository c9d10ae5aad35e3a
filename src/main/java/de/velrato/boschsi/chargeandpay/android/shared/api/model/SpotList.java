/*
 * Gathers one station's data: spot details in a string-keyed map, a list of running spot ids, and
 * charging processes. The summary getters scan the map's values, skipping null entries, to derive
 * station-wide facts: public access if any spot is public, all authentication modes, sorted unique
 * operator names, the first opening hours found, and whether any spot is open 24 hours. Charging
 * queries filter the process list by isInProgress and then match by evseId. HashMap iteration
 * order is unspecified, so "first found" results can come from any spot.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import android.text.TextUtils;

import com.google.android.gms.common.util.Predicate;

import de.velrato.boschsi.chargeandpay.android.shared.util.AccessLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Wraps the spot details, running spots and charging processes of a station.
 */
public class SpotList {

    /**
     * Only the values are read by the summary methods; the keys are never consulted in this class.
     */
    private HashMap<String, SpotDetails> mHashMapSpotList = new HashMap<>();

    private ArrayList<String> mRunningSpotList = new ArrayList<>();

    private List<ChargingProcess> chargingProcesses = new ArrayList<>();

    /**
     * Used by getChargingProcessesInProgress; each process in the list must be non-null, since
     * isInProgress is called on it directly.
     */
    private Predicate<ChargingProcess> selectChargingProcessesInProgress = new Predicate<ChargingProcess>() {

        @Override
        public boolean apply(ChargingProcess chargingProcess) {
            return chargingProcess.isInProgress();
        }
    };

    /**
     * Builds a new list of matching elements in the collection's iteration order and leaves the
     * input untouched.
     */
    private <T> ArrayList<T> select(Collection<T> list, Predicate<T> predicate) {
        ArrayList<T> result = new ArrayList<T>();
        for (T each : list) {
            if (predicate.apply(each)) {
                result.add(each);
            }
        }
        return result;
    }

    /**
     * Check the access type of all the spot is publicly or privately accessible
     */
    public String getAccessType() {
        // PRIVATE is the default, returned for an empty map or when no spot is public.
        String accessType = AccessLevel.PRIVATE.name();
        if (!mHashMapSpotList.isEmpty()) {
            SpotDetails spotDetails = null;
            Collection<SpotDetails> values = mHashMapSpotList.values();
            Iterator<SpotDetails> iterator = values.iterator();
            while (iterator.hasNext()) {
                spotDetails = iterator.next();
                if (spotDetails != null && !TextUtils.isEmpty(spotDetails.getAccessType())) {
                    // Case-insensitive match that returns the spot's own string, so the result can
                    // be "public" rather than the enum's exact name.
                    if (spotDetails.getAccessType().equalsIgnoreCase(AccessLevel.PUBLIC.name())) {
                        accessType = spotDetails.getAccessType();
                        break;
                    }
                }
            }
        }
        return accessType;
    }

    /**
     * To receive all authentication modes from hashMap containing SpotDetails
     *
     * @return HashSet containing all types of authentication modes
     */
    public Set<String> getAuthModes() {
        // The set removes modes repeated across spots; an empty map gives an empty set.
        HashSet<String> authModeList = new HashSet<>();
        if (!mHashMapSpotList.isEmpty()) {
            SpotDetails spotDetails = null;
            Collection<SpotDetails> values = mHashMapSpotList.values();
            Iterator<SpotDetails> iterator = values.iterator();
            while (iterator.hasNext()) {
                spotDetails = iterator.next();
                if (spotDetails != null && spotDetails.getAuthenticationModes() != null &&
                        spotDetails.getAuthenticationModes().length > 0) {
                    authModeList.addAll(Arrays.asList(spotDetails.getAuthenticationModes()));
                }
            }
        }
        return authModeList;
    }

    public List<ChargingProcess> getChargingProcesses() {
        return chargingProcesses;
    }

    public List<ChargingProcess> getChargingProcessesInProgress() {
        ArrayList<ChargingProcess> chargingProcessesInProgress = new ArrayList<>();
        // A null or empty process list yields a fresh empty list, never null.
        if (chargingProcesses != null && chargingProcesses.size() > 0) {
            chargingProcessesInProgress = select(chargingProcesses, selectChargingProcessesInProgress);
        }
        return chargingProcessesInProgress;
    }

    /**
     * To obtain the list of CPO name available from hashMap containing SpotDetails
     *
     * @return CPO name
     */
    public String getCpoNames() {
        String cpoNames = "";
        List<String> cpoNameList = new ArrayList<>();
        if (!mHashMapSpotList.isEmpty()) {
            SpotDetails spotDetails = null;
            Collection<SpotDetails> values = mHashMapSpotList.values();
            Iterator<SpotDetails> iterator = values.iterator();
            while (iterator.hasNext()) {
                spotDetails = iterator.next();
                // The duplicate check is case-sensitive, so "Abc" and "abc" are both kept.
                if (spotDetails != null && !TextUtils.isEmpty(spotDetails.getCpoName()) && !cpoNameList.contains(spotDetails.getCpoName())) {
                    cpoNameList.add(spotDetails.getCpoName());
                }
            }
            if (cpoNameList.size() > 0) {
                // Sorted ignoring case, then joined; for example {"zeta", "Alpha"} becomes "Alpha,
                // zeta". With no named operators the result stays "".
                Collections.sort(cpoNameList, (cpoName1, cpoName2) -> cpoName1.compareToIgnoreCase(cpoName2));
                cpoNames = TextUtils.join(", ", cpoNameList);
            }
        }
        return cpoNames;
    }

    /**
     * Returns the live map, so a caller's changes affect every summary method.
     */
    public HashMap<String, SpotDetails> getHashMapSpotList() {
        return mHashMapSpotList;
    }

    /**
     * Get the opening hours from hashMap containing SpotDetails of station.
     *
     * @return opening hours.
     */
    public String getOpeningHours() {
        // Stays null when no spot has opening hours.
        String openingHours = null;
        if (!mHashMapSpotList.isEmpty()) {
            SpotDetails spotDetails = null;
            Collection<SpotDetails> values = mHashMapSpotList.values();
            Iterator<SpotDetails> iterator = values.iterator();
            while (iterator.hasNext()) {
                spotDetails = iterator.next();
                if (spotDetails != null && !TextUtils.isEmpty(spotDetails.getOpeningHours())) {
                    if (spotDetails.getOpeningHours().length() > 0) {
                        // The first non-empty value found wins; if spots differ, which one is
                        // returned depends on map order.
                        openingHours = spotDetails.getOpeningHours();
                        break;
                    }
                }
            }
        }
        return openingHours;
    }

    public ArrayList<String> getRunningSpotList() {
        return mRunningSpotList;
    }

    /**
     * To check the station is open 24 or partially open 24
     * from hashMap containing SpotDetails of station.
     *
     * @return the status of station open 24 hours
     */
    public boolean is24HoursOpen() {
        // A single spot open 24 hours is enough for true.
        boolean status = false;
        if (!mHashMapSpotList.isEmpty()) {
            SpotDetails spotDetails = null;
            Collection<SpotDetails> values = mHashMapSpotList.values();
            Iterator<SpotDetails> iterator = values.iterator();
            while (iterator.hasNext()) {
                spotDetails = iterator.next();
                if (spotDetails != null) {
                    if (spotDetails.isOpen24Hours()) {
                        status = true;
                        break;
                    }
                }
            }
        }
        return status;
    }

    public boolean isEvseIdChargingInProgress(final String evseId) {
        // A null or empty evseId returns false without scanning.
        if (!TextUtils.isEmpty(evseId)) {
            List<ChargingProcess> list = getChargingProcessesInProgress();
            for (ChargingProcess chargingProcess : list) {
                if (chargingProcess != null) {
                    // Exact, case-sensitive match, checked only against processes that are in
                    // progress.
                    if (chargingProcess.getEvseId() != null && chargingProcess.getEvseId().equals(evseId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void setChargingProcesses(List<ChargingProcess> chargingProcesses) {
        // Stores the caller's list itself; passing null makes getChargingProcesses return null,
        // while the in-progress query still returns an empty list.
        this.chargingProcesses = chargingProcesses;
    }

    public void setHashMapSpotList(HashMap<String, SpotDetails> mHashMapSpotList) {
        // Replaces the whole map that every summary method scans.
        this.mHashMapSpotList = mHashMapSpotList;
    }

    public void setRunningSpotList(ArrayList<String> mSpotList) {
        // Stores the caller's list as is; later changes by the caller show through
        // getRunningSpotList.
        this.mRunningSpotList = mSpotList;
    }
}
