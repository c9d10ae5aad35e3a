package de.velrato.boschsi.chargeandpay.android.validation.ui;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import de.velrato.boschsi.chargeandpay.android.validation.rules.Message;
import de.velrato.boschsi.chargeandpay.android.validation.rules.Rule;

/**
 * The first field's text is validated by the rule, usually against the paired field with
 * EditTextEquals; edits in either field revalidate it.
 */
public class PairedEditTextValidator extends EditTextValidator {
    protected final EditText confirmField;

    // Listeners

    private final SingleEditTextValidator.ValidationListener confirmListener;

    public PairedEditTextValidator(ValidationManager manager, EditText editText, EditText confirmEditText, Rule<CharSequence> rule, Message message, TextInputLayout layout) {
        // The source, the layout and the focus listener belong to the first field.
        super(manager, editText, new ViewSource.TextSource(editText, rule), message, layout);
        this.confirmField = confirmEditText;
        this.confirmListener = new SingleEditTextValidator.EditTextWatcher(this);
        // Called after confirmListener is set, because the overridden attachListeners uses it.
        attachListeners();
    }

    // Listeners

    @Override
    protected void attachListeners() {
        super.attachListeners();
        // Editing the confirmation field also revalidates, so mismatches show whichever field
        // changes.
        confirmField.addTextChangedListener(confirmListener);
    }
}
