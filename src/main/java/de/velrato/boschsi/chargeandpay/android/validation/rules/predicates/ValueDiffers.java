/*
 * Negation of ValueEquals. It matches when exactly one side is null or both string forms differ;
 * two nulls do not match.
 */
package de.velrato.boschsi.chargeandpay.android.validation.rules.predicates;

import de.velrato.boschsi.chargeandpay.android.validation.rules.Validators;

public class ValueDiffers<T> extends ValueEquals<T> {
    public ValueDiffers(T value) {
        super(value);
    }

    @Override
    public boolean matches(T inputText) {
        if (inputText == null) {
            return value != null;
        } else if (value == null) {
            return true;
        }
        return !Validators.isSameText(String.valueOf(inputText), String.valueOf(value));
    }
}
