/*
 * States of a charging transaction. Only REFUNDED has text and icon entries in PreferenceKeys,
 * where it is looked up by name.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

public enum TransactionStatus {
    WAITING,
    WAITING_FOR_ADYEN,
    ERROR_PAYPAL,
    ERROR_ADYEN,
    ERROR_UNKNOWN,
    ERROR_TIMESLOT,
    ERROR_NO_CONSUMPTION,
    ERROR_ZERO_CONSUMPTION,
    INFO_NO_CONSUMPTION,
    INFO_LOW_CHARGING_DURATION,
    DEBITED,
    TO_BE_REVIEWED,
    REVIEWED,
    NO_PAYMENT_OPTION,
    PROCESS_DEACTIVATED,
    PAID_BY_DEPOSIT,
    ERROR_TARIFF,
    ERROR_NO_TEMPLATE,
    ERROR_TIME_ZONE,
    FREE_OF_CHARGE,
    COMPANY_INVOICING,
    REFUNDED
}
