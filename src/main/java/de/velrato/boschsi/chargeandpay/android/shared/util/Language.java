/*
 * Lowercase language codes whose names are the keys of the languageNames map in PreferenceKeys.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

public enum Language {
    de, en, fr, es, nl, it, pt
}
