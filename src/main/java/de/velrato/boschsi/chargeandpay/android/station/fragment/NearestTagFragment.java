/*
 * Takes all its behaviour from NearestStationFragment, adding nothing of its own.
 */
package de.velrato.boschsi.chargeandpay.android.station.fragment;

public class NearestTagFragment extends NearestStationFragment {
}
