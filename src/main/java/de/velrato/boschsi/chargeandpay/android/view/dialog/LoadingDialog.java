/*
 * Builds an indeterminate ProgressDialog whose message comes from the fragment arguments.
 */
package de.velrato.boschsi.chargeandpay.android.view.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import de.velrato.boschsi.chargeandpay.android.dialog.BaseDialogFragment;

/**
 * Non-cancelable progress dialog showing the text passed as "bundle_dialog_text".
 */
public class LoadingDialog extends BaseDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Set on the fragment, so back presses and outside taps do not dismiss it.
        setCancelable(false);
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        // Without arguments the dialog shows no message.
        dialog.setMessage(getArguments() != null ? getArguments().getString("bundle_dialog_text") : null);
        return dialog;
    }
}
