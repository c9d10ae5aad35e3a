/*
 * Combines the latest result of each registered validator into one form-wide state and reports it
 * to a StateListener, such as ViewEnabler setting a View's enabled flag. Validators push their
 * results through update, which stores them and recomputes. The listener fires on the first
 * computation and afterwards only when the combined state flips.
 */
package de.velrato.boschsi.chargeandpay.android.validation.ui;

import android.os.Build;
import android.util.ArrayMap;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class ValidationManager {
    private final StateListener listener;
    protected final Map<Toggleable<?>, Boolean> states;
    private boolean valid = false;
    private boolean initialized = false;

    public interface StateListener {
        void onStateChanged(boolean isValid);
    }

    public ValidationManager(StateListener listener) {
        this.listener = listener;
        this.states = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new ArrayMap<>() : new HashMap<>();
    }

    private void updateState(boolean newState) {
        // The first call always notifies, even when the state is false, so the listener starts in
        // step with the manager.
        if (!initialized || valid != newState) {
            if (!initialized) initialized = true;
            valid = newState;
            listener.onStateChanged(newState);
        }
    }

    private boolean computeState(boolean checkAll) {
        boolean result = true;
        for (Map.Entry<Toggleable<?>, Boolean> entry : states.entrySet()) {
            // One failing entry makes the whole form invalid; with no entries the form is valid.
            if (!entry.getValue()) {
                result = false;
                if (!checkAll) break;
            }
        }
        updateState(result);
        return valid;
    }

    public void register(Toggleable validator) {
        // Registration stores the current result without calling isValid, so nothing is drawn and
        // the listener is not yet notified.
        boolean isValid = validator.matches(validator.getValue());
        states.put(validator, isValid);
    }

    public boolean isValid() {
        return initialized ? valid : computeState(false);
    }

    public void update(Toggleable<?> validator, boolean isValid) {
        states.put(validator, isValid);
        computeState(false);
    }

    public boolean evaluate() {
        return computeState(false);
    }

    public static class ViewEnabler implements StateListener {
        View view;

        public ViewEnabler(View view) {
            this.view = view;
        }

        @Override
        public void onStateChanged(boolean isValid) {
            view.setEnabled(isValid);
        }
    }
}
