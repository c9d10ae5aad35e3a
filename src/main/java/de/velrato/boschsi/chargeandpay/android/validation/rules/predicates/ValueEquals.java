/*
 * Matches when the input and the stored value are both null, or both non-null with equal
 * String.valueOf texts. Subclasses refresh the protected value before comparing.
 */
package de.velrato.boschsi.chargeandpay.android.validation.rules.predicates;

import de.velrato.boschsi.chargeandpay.android.validation.rules.Validators;

public class ValueEquals<T> extends AbstractRule<T> {
    protected T value;

    public ValueEquals(T value) {
        this.value = value;
    }

    @Override
    public boolean matches(T inputText) {
        if (inputText == null) {
            return value == null;
        } else if (value == null) {
            return false;
        }
        return Validators.isSameText(String.valueOf(inputText), String.valueOf(value));
    }
}
