/*
 * Shared base for text-field validators. It reads the EditText's current text as the value and
 * shows the result on a Material TextInputLayout. One EditTextWatcher serves as both focus and
 * text listener and triggers isValid, but subclasses must call attachListeners themselves once
 * construction is done.
 */
package de.velrato.boschsi.chargeandpay.android.validation.ui;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import de.velrato.boschsi.chargeandpay.android.validation.rules.Message;

public abstract class EditTextValidator extends FieldValidator<CharSequence> {
    protected final EditText editText;
    protected final TextInputLayout layout;
    protected final SingleEditTextValidator.ValidationListener listener;

    public EditTextValidator(ValidationManager manager, EditText editText, ValidatedSource<CharSequence> source, Message message, TextInputLayout layout) {
        super(manager, source, message);
        this.editText = editText;
        this.layout = layout;
        this.listener = new SingleEditTextValidator.EditTextWatcher(this);
    }

    @Override
    protected void showState(boolean isValid) {
        // Without a layout (a bare field) there is nothing to draw, but the state is still reported.
        if (layout == null) return;
        if (isValid) {
            layout.setError(null);
            layout.setHelperText(null);
        } else {
            // With focus, the error is cleared and the helper text is shown. Without focus, the
            // error text is set and the helper text is left as it was.
            if (editText.hasFocus()) {
                layout.setError(null);
                layout.setHelperText(message.getHelperText());
            } else {
                layout.setError(message.getErrorText());
            }
        }
    }

    // Listeners

    protected void attachListeners() {
        editText.setOnFocusChangeListener(listener);
        editText.addTextChangedListener(listener);
    }

    // Overrides

    @Override
    public CharSequence getValue() {
        // Returns the live Editable, so each check sees the text as it is at that moment.
        return editText.getText();
    }
}
