/*
 * Defines two access levels, public and private, as an enum.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

public enum AccessLevel {
    PUBLIC, PRIVATE
}
