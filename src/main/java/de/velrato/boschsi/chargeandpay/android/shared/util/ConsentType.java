/*
 * Declares four fixed constants, named for kinds of user consent.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

public enum ConsentType {
    EMAIL_CONTACT,
    TARIFF,
    BOSCH_MIGRATION,
    TOC_DATA_PRIVACY
}
