/*
 * Two units a charge can be measured in; their names are the keys of the unitStrings map in
 * PreferenceKeys.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

public enum ChargingUnit {
    HOUR, KWH
}
