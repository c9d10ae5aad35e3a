/*
 * Country codes whose names are the keys of the countryNames map in PreferenceKeys.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

public enum Country {
    DE, FR, AT, CH, BE, NL, LU, IE, FI, DK, NO, SE, GB, ES, PT, IT, LI
}
