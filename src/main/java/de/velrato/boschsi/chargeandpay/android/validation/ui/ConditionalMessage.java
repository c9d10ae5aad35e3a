/*
 * Chooses its texts from the current content of an EditText. While the field is empty or the
 * condition rule accepts its text, the primary message's helper and error texts are returned;
 * otherwise the fallback's are. The primary texts are copied once at construction, while the
 * fallback is asked again on every call.
 */
package de.velrato.boschsi.chargeandpay.android.validation.ui;

import android.text.TextUtils;
import android.widget.EditText;

import de.velrato.boschsi.chargeandpay.android.validation.rules.Message;
import de.velrato.boschsi.chargeandpay.android.validation.rules.Rule;

public class ConditionalMessage extends Message.PairMessage {
    private final EditText editText;
    private final Rule<CharSequence> condition;
    private final Message fallback;

    public ConditionalMessage(EditText editText, Rule<CharSequence> condition, Message message, Message fallback) {
        super(message.getHelperText(), message.getErrorText());
        this.editText = editText;
        this.condition = condition;
        this.fallback = fallback;
    }

    private boolean isConditionMet() {
        // allow empty text
        return TextUtils.isEmpty(editText.getText()) || condition.matches(editText.getText());
    }

    // Overrides

    @Override
    public String getHelperText() {
        return isConditionMet() ? super.getHelperText() : fallback.getHelperText();
    }

    @Override
    public String getErrorText() {
        return isConditionMet() ? super.getErrorText() : fallback.getErrorText();
    }
}
