/*
 * Matches when the input equals another EditText's text by string value, as when a second field
 * must repeat the first.
 */
package de.velrato.boschsi.chargeandpay.android.validation.rules.predicates;

import android.widget.EditText;

public class EditTextEquals extends ValueEquals<CharSequence> {
    protected EditText editText;

    public EditTextEquals(EditText editText) {
        super(editText.getText());
        this.editText = editText;
        this.value = editText.getText();
    }

    @Override
    public boolean matches(CharSequence inputText) {
        // Reading the text here, and not only in the constructor, picks up edits made since.
        this.value = editText.getText();
        return super.matches(inputText);
    }
}
