/*
 * Builds an AlertDialog from a ReminderDialogDTO, usually one filled by DialogBuilder. Its texts
 * and listener are read when the dialog is created, and each button forwards to one listener
 * method.
 */
package de.velrato.boschsi.chargeandpay.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.ReminderDialogDTO;

/**
 * Dialog with up to three buttons: yes (onConfirm), no (onCancel) and a third option
 * (onTimerAction), texts and listener taken from a {@link ReminderDialogDTO}.
 */
public class ConfirmDialogFragment extends BaseDialogFragment {

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();

        void onTimerAction();
    }

    /**
     * Kept only in the field, not in the arguments, so newInstance is the way to set it.
     */
    private ReminderDialogDTO model;

    public static ConfirmDialogFragment newInstance(ReminderDialogDTO model) {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.model = model;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The listener is read once, and the button handlers use that copy.
        final ConfirmListener listener = model.getCallbacks();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(model.getTitle())
                .setMessage(model.getMessage())
                .setPositiveButton(model.getNowText(), (dialog, which) -> {
                    // A null listener leaves each button to just close the dialog.
                    if (listener != null) listener.onConfirm();
                })
                .setNegativeButton(model.getNoText(), (dialog, which) -> {
                    if (listener != null) listener.onCancel();
                });
        // The positive and negative buttons are always set, but the neutral one only when a
        // "later" text exists.
        if (model.getLaterText() != null) {
            builder.setNeutralButton(model.getLaterText(), (dialog, which) -> {
                if (listener != null) listener.onTimerAction();
            });
        }
        return builder.create();
    }
}
