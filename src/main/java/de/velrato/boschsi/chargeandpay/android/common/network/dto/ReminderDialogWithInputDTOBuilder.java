package de.velrato.boschsi.chargeandpay.android.common.network.dto;

import de.velrato.boschsi.chargeandpay.android.dialog.ReminderInputDialog;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ReminderDialogWithInputDTO;

/**
 * Fills a {@link ReminderDialogWithInputDTO}; each text goes to the dialog part of the same name.
 */
public class ReminderDialogWithInputDTOBuilder {
    private final ReminderDialogWithInputDTO dto = new ReminderDialogWithInputDTO();

    public void setTitle(String title) { dto.setTitle(title); }

    public void setMessage(String message) { dto.setMessage(message); }

    /** The dialog has one hint, that of its input field. */
    public void setHint(String hint) { dto.setInputHint(hint); }

    public void setInputHint(String hint) { dto.setInputHint(hint); }

    public void setNowText(String text) { dto.setNowText(text); }

    public void setNoText(String text) { dto.setNoText(text); }

    public void setListener(ReminderInputDialog.ReminderCallbacks listener) { dto.setCallbacks(listener); }

    public ReminderDialogWithInputDTO build() { return dto; }
}
