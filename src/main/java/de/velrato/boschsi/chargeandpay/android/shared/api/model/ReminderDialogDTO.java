package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import de.velrato.boschsi.chargeandpay.android.dialog.ConfirmDialogFragment;

/**
 * Holds the text and callback for a confirm dialog with three answer labels ("now", "later",
 * "no"). The fields are package-private with plain accessors, and any field left unset stays null.
 */
public class ReminderDialogDTO {
    String title;
    String message ;
    String nowText ;
    String laterText;
    String noText;
    /**
     * The listener is held by reference; the DTO never calls it itself.
     */
    ConfirmDialogFragment.ConfirmListener callbacks;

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
     * Stores the listener that getCallbacks later hands back.
     */
    public void setCallbacks(ConfirmDialogFragment.ConfirmListener callbacks) {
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

    public ConfirmDialogFragment.ConfirmListener getCallbacks() {
        return callbacks;
    }
}
