/*
 * Common core of the field validators. It tests the source's rule against the subclass's getValue,
 * reports the result to the optional ValidationManager, then lets the subclass draw it through
 * showState. isValid runs all three steps each time, so every listener call and every setEnabled
 * both notify the manager and redraw.
 */
package de.velrato.boschsi.chargeandpay.android.validation.ui;

import de.velrato.boschsi.chargeandpay.android.validation.rules.Message;
import de.velrato.boschsi.chargeandpay.android.validation.rules.Rule;

public abstract class FieldValidator<T> implements Toggleable<T> {
    protected ValidationManager manager;
    protected final ValidatedSource<T> source;
    protected final Message message;
    private boolean enabled;

    public FieldValidator(ValidationManager manager, ValidatedSource<T> source, Message message) {
        this.manager = manager;
        this.source = source;
        this.message = message;
        enabled = true;
    }

    @Override
    public Rule<T> getRule() {
        return source.getRule();
    }

    @Override
    public boolean matches(T inputText) {
        return getRule().matches(inputText);
    }

    @Override
    public boolean isValid() {
        // a disabled validator always counts as valid
        boolean isValid = !enabled || matches(getValue());
        // The manager is updated before the view is redrawn; a null manager only skips the
        // reporting.
        if (manager != null) manager.update(this, isValid);
        showState(isValid);
        return isValid;
    }

    protected abstract void showState(boolean isValid);

    // Overrides

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        isValid();
    }
}
