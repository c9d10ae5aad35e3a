package de.velrato.boschsi.chargeandpay.android.dialog.listener;

import de.velrato.boschsi.chargeandpay.android.dialog.ConfirmDialog;

/**
 * Listener of a message/confirm dialog: onConfirm(tag) for the positive, onCancel() for the
 * negative button.
 */
public interface MessageDialogListener extends ConfirmDialog.ConfirmDialogCallback {
}
