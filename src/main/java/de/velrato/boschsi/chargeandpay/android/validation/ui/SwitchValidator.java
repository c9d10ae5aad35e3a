/*
 * Validates a SwitchCompat's checked state against a BooleanRule. The constructor attaches a
 * SwitchListener whose onCheckedChanged runs isValid, which updates the manager. showState is
 * empty, so the result reaches only the ValidationManager. isValid is called inside the logState
 * debug message, so that log line is what revalidates on each toggle.
 */
package de.velrato.boschsi.chargeandpay.android.validation.ui;

import android.util.Log;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import de.velrato.boschsi.chargeandpay.android.validation.rules.Message;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.BooleanRule;

public class SwitchValidator extends FieldValidator<Boolean> {
    private final SwitchCompat switchView;

    // Listeners

    protected final CheckedListener listener;

    public SwitchValidator(ValidationManager manager, SwitchCompat switchView, BooleanRule rule, Message message) {
        super(manager, new ViewSource.SwitchSource(switchView, rule), message);
        this.switchView = switchView;
        this.listener = new SwitchValidator.SwitchListener(this);
        attachListener();
    }

    @Override
    protected void showState(boolean isValid) {
    }

    // Listener

    public interface CheckedListener extends CompoundButton.OnCheckedChangeListener {
    }

    public static class SwitchListener implements CheckedListener {
        private final Toggleable<?> validator;

        public SwitchListener(Toggleable<?> validator) {
            this.validator = validator;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.d("VALIDATION", String.format("onCheckChanged(..., %b", isChecked));
            logState();
        }

        public void logState() {
            Log.d("VALIDATION", String.format("SwitchUiValidator isValid() = %b", validator.isValid()));
        }
    }

    protected void attachListener() {
        switchView.setOnCheckedChangeListener(listener);
    }

    @Override
    public Boolean getValue() {
        return switchView.isChecked();
    }
}
