package de.velrato.boschsi.chargeandpay.android.common.network.dto;

import de.velrato.boschsi.chargeandpay.android.dialog.ReminderInputDialog;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ReminderDialogWithInputDTO;

/**
 * Fills a {@link ReminderDialogWithInputDTO} for a {@link ReminderInputDialog} with an input field.
 * The "now" text labels the button that confirms the input: in this dialog that is the button whose
 * click reaches {@link ReminderInputDialog.ReminderCallbacks#onLaterClicked(String)} with the
 * entered value, the callback the logbook's mileage entry saves in.
 */
public class ReminderDialogWithInputDTOBuilder {
    private final ReminderDialogWithInputDTO dto = new ReminderDialogWithInputDTO();

    public void setTitle(String title) { dto.setTitle(title); }

    public void setMessage(String message) { dto.setMessage(message); }

    /** The dialog has one hint, that of its input field. */
    public void setHint(String hint) { dto.setInputHint(hint); }

    /**
     * Same as setHint: both set the one input hint, and the later call wins.
     */
    public void setInputHint(String hint) { dto.setInputHint(hint); }

    /**
     * Stored as the "later" text because, in this dialog, the confirming button is the one whose
     * click reaches onLaterClicked with the input.
     */
    public void setNowText(String text) { dto.setLaterText(text); }

    public void setNoText(String text) { dto.setNoText(text); }

    public void setListener(ReminderInputDialog.ReminderCallbacks listener) { dto.setCallbacks(listener); }

    /**
     * Returns the same instance on every call, so later setter calls still change it.
     */
    public ReminderDialogWithInputDTO build() { return dto; }
}
