package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import de.velrato.boschsi.chargeandpay.android.dialog.ReminderInputDialog;

/**
 * Holds the same three-label reminder data as ReminderDialogDTO, plus an input hint, for a dialog
 * with a text field. Its callback type is ReminderInputDialog.ReminderCallbacks instead of
 * ConfirmListener. Any field left unset stays null.
 */
public class ReminderDialogWithInputDTO {
     String title;
     String message;
     String nowText;
     String laterText;
     String noText;
     /**
      * Hint text for the input field; it is null unless setInputHint is called.
      */
     String inputHint;
     ReminderInputDialog.ReminderCallbacks callbacks;


    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNowText(String nowText) {
        this.nowText = nowText;
    }

    public void setLaterText(String laterText) {
        this.laterText = laterText;
    }

    public void setNoText(String noText) {
        this.noText = noText;
    }

    /**
     * The parameter is named pHint, but it is stored in inputHint.
     */
    public void setInputHint(String pHint) {
        this.inputHint = pHint;
    }

    public void setCallbacks(ReminderInputDialog.ReminderCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getNowText() {
        return nowText;
    }

    public String getLaterText() {
        return laterText;
    }

    public String getNoText() {
        return noText;
    }

    public String  getInputHint() {
        return inputHint;
    }

    public ReminderInputDialog.ReminderCallbacks getCallbacks() {
        return callbacks;
    }
}
