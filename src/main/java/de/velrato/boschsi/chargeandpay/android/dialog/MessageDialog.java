/*
 * Builds dialogs with a message and one OK button, with a listener and no title, or with a title
 * and no listener.
 */
package de.velrato.boschsi.chargeandpay.android.dialog;

import android.content.Context;

import com.bosch.si.boschapp.R;

/**
 * A message with an OK button.
 */
public class MessageDialog extends ConfirmDialog {

    /**
     * Adds no methods, so any DialogListener can be passed wherever a ConfirmDialogCallback is
     * expected.
     */
    public interface DialogListener extends ConfirmDialogCallback {
    }

    public static MessageDialog newInstance(Context context, DialogListener listener, String message) {
        // Null title and null negative text: the dialog shows only the message and OK.
        return init(new MessageDialog(), listener, null, message, context.getString(R.string.dialog_ok), null);
    }

    public static MessageDialog create(Context context, String title, String message) {
        // No callback, so OK only closes the dialog.
        return init(new MessageDialog(), null, title, message, context.getString(R.string.dialog_ok), null);
    }
}
