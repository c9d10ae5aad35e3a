/*
 * Lists five card technology constants, the last being NONE.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

public enum CardTechnology {
    NFC_RFID_CLASSIC, NFC_RFID_DES_FIRE, PN_C, REMOTE, NONE
}
