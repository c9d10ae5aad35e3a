/*
 * Builds an error dialog from ConfirmDialog.error with no callback, so OK just closes it.
 */
package de.velrato.boschsi.chargeandpay.android.dialog;

import android.content.Context;

/**
 * An error message with an OK button.
 */
public class ErrorDialog extends ConfirmDialog {

    public static ErrorDialog newInstance(Context context, String message) {
        return error(new ErrorDialog(), context, message, null);
    }

    /**
     * Same as newInstance.
     */
    public static ErrorDialog create(Context context, String message) {
        return newInstance(context, message);
    }
}
