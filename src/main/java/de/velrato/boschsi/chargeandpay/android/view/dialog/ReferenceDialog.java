package de.velrato.boschsi.chargeandpay.android.view.dialog;

import android.content.Context;

import de.velrato.boschsi.chargeandpay.android.dialog.ConfirmDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.ErrorDialog;

/**
 * Shows the server's message when no payment option is available with an OK button.
 */
public class ReferenceDialog extends ErrorDialog {

    public static ReferenceDialog newInstance(Context context, String message, ConfirmDialog.ConfirmDialogCallback callback) {
        // A fresh instance per call, filled with the given message and callback.
        return error(new ReferenceDialog(), context, message, callback);
    }
}
