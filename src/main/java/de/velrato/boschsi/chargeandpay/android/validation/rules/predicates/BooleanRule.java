/*
 * Boolean form of ValueEquals. BooleanEquals replaces the text comparison with Boolean.equals
 * against the stored value, so true matches only true, and the input must not be null.
 */
package de.velrato.boschsi.chargeandpay.android.validation.rules.predicates;

public abstract class BooleanRule extends ValueEquals<Boolean> {
    public BooleanRule(boolean value) {
        super(value);
    }

    public static class BooleanEquals extends BooleanRule {
        public BooleanEquals(boolean value) {
            super(value);
        }

        @Override
        public boolean matches(Boolean inputText) {
            return inputText.equals(value);
        }
    }
}
