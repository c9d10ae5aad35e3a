/*
 * Matches when the input differs from another EditText's text, comparing by string value through
 * ValueDiffers.
 */
package de.velrato.boschsi.chargeandpay.android.validation.rules.predicates;

import android.widget.EditText;

public class EditTextDiffers extends ValueDiffers<CharSequence> {
    protected EditText editText;

    public EditTextDiffers(EditText editText) {
        super(editText.getText());
        this.editText = editText;
        this.value = editText.getText();
    }

    @Override
    public boolean matches(CharSequence inputText) {
        if (editText == null) return inputText != null;
        // Rereads the field on every check, so edits made after construction are compared.
        this.value = editText.getText();
        return super.matches(inputText);
    }
}
