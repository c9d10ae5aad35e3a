package de.velrato.boschsi.chargeandpay.android.shared.api.model;

/** Available styles of toolbars */
public enum ToolbarStyle {
    /** With menu icon */
    MENU,
    /** With back icon */
    BACK,
    /** With close icon */
    CLOSE,
    /** With logo */
    LOGO,
    /** Hidden toolbar */
    HIDE,
    /** Empty toolbar */
    BLANK
}
