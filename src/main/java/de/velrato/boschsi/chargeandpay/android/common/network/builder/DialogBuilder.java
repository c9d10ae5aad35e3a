/*
 * Fills one ReminderDialogDTO through setters named after the usual dialog buttons, then hands
 * that object to ConfirmDialogFragment.
 */
package de.velrato.boschsi.chargeandpay.android.common.network.builder;

import de.velrato.boschsi.chargeandpay.android.dialog.ConfirmDialogFragment;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ReminderDialogDTO;

/**
 * Collects the texts and the listener of a {@link ConfirmDialogFragment}: positive = "now",
 * negative = "no", neutral = "later" of the {@link ReminderDialogDTO}.
 */
public class DialogBuilder {

    /**
     * build returns this same object, not a copy, so any setter called after build still changes
     * the returned model.
     */
    private final ReminderDialogDTO model = new ReminderDialogDTO();

    public void setTitle(String title) {
        model.setTitle(title);
    }

    public void setMessage(String message) {
        model.setMessage(message);
    }

    public void setPositiveText(String text) {
        model.setNowText(text);
    }

    public void setNegativeText(String text) {
        model.setNoText(text);
    }

    public void setNeutralText(String text) {
        model.setLaterText(text);
    }

    public void setListener(ConfirmDialogFragment.ConfirmListener listener) {
        model.setCallbacks(listener);
    }

    public ReminderDialogDTO build() {
        return model;
    }
}
