package de.velrato.boschsi.chargeandpay.android.view.event;

/** Error message for BaseActivity's error dialog. */
public class ErrorEvent {
    /**
     * Final; the message reaches the dialog unchanged.
     */
    private final String message;

    public ErrorEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
