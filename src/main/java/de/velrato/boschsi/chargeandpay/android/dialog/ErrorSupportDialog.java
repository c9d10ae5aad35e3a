package de.velrato.boschsi.chargeandpay.android.dialog;

import android.content.Context;

import com.bosch.si.boschapp.R;

/**
 * An error message offering to contact the support (confirm) or to close (cancel).
 */
public class ErrorSupportDialog extends ConfirmDialog {

    public static final String TAG = "tag_error_support_dialog";

    public static ErrorSupportDialog newInstance(Context context, String message, ConfirmDialogCallback callback) {
        // Contacting support is the positive button and OK is the negative one, so closing with OK
        // calls onCancel.
        return init(new ErrorSupportDialog(), callback, context.getString(R.string.dialog_error), message,
                context.getString(R.string.infos_support), context.getString(R.string.dialog_ok));
    }
}
