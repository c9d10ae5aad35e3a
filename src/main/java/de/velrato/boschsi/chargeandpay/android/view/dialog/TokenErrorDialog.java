package de.velrato.boschsi.chargeandpay.android.view.dialog;

import android.content.Context;

import de.velrato.boschsi.chargeandpay.android.dialog.ConfirmDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.ErrorDialog;

/**
 * Shows the server's message when the mileage for a charging process is missing with an OK button.
 */
public class TokenErrorDialog extends ErrorDialog {

    public static TokenErrorDialog newInstance(Context context, String message, ConfirmDialog.ConfirmDialogCallback callback) {
        // A fresh instance per call, filled with the given message and callback.
        return error(new TokenErrorDialog(), context, message, callback);
    }
}
