package de.velrato.boschsi.chargeandpay.android.shared.api.model;

/**
 * Six plug kinds. ordinal() and values() follow declaration order, so reordering the constants
 * changes both.
 */
public enum PlugType {
    TYPE_1,
    TYPE_2,
    TYPE_3,
    CCS,
    CHADEMO,
    HOUSEHOLD
}
