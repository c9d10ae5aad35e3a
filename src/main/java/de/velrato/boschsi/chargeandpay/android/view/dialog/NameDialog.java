package de.velrato.boschsi.chargeandpay.android.view.dialog;

import android.content.Context;

import de.velrato.boschsi.chargeandpay.android.dialog.ConfirmDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.ErrorDialog;

/**
 * Shows an error message (e.g. no network, charging not allowed) with an OK button.
 */
public class NameDialog extends ErrorDialog {

    public static NameDialog newInstance(Context context, String message, ConfirmDialog.ConfirmDialogCallback callback) {
        // A fresh instance per call, so each error gets its own dialog.
        return error(new NameDialog(), context, message, callback);
    }
}
