/*
 * Validates one EditText against a rule. The constructor wraps the field in a TextSource and
 * attaches an EditTextWatcher, which reruns the validator's isValid after every text change and on
 * every focus change. ValidationListener merges TextWatcher and OnFocusChangeListener so one
 * object can fill both roles; the before- and on-change callbacks stay empty.
 */
package de.velrato.boschsi.chargeandpay.android.validation.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import de.velrato.boschsi.chargeandpay.android.validation.rules.Message;
import de.velrato.boschsi.chargeandpay.android.validation.rules.Rule;

public class SingleEditTextValidator extends EditTextValidator {

    public SingleEditTextValidator(ValidationManager manager, EditText editText, Rule<CharSequence> rule, Message message, TextInputLayout layout) {
        super(manager, editText, new ViewSource.TextSource(editText, rule), message, layout);
        // Listeners are attached only after the base constructor has set the field and listener
        // they use.
        attachListeners();
    }

    // Listeners

    public interface ValidationListener extends TextWatcher, View.OnFocusChangeListener {
    }

    public static class EditTextWatcher implements ValidationListener {
        private final Toggleable<?> validator;

        public EditTextWatcher(Toggleable<?> validator) {
            this.validator = validator;
        }

        public void validate() {
            validator.isValid();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            validate();
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            validate();
        }
    }
}
