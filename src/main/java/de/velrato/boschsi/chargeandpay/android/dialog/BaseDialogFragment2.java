package de.velrato.boschsi.chargeandpay.android.dialog;

/**
 * Base of dialogs that build their own content view (e.g. lists).
 */
public class BaseDialogFragment2 extends BaseDialogFragment {
}
