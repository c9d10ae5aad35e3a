/*
 * Long form of ValueEquals. LongNotEquals inverts it by numeric comparison: with 0 stored, input 5
 * matches and input 0 does not.
 */
package de.velrato.boschsi.chargeandpay.android.validation.rules.predicates;

public abstract class LongRule extends ValueEquals<Long> {
    public LongRule(long value) {
        super(value);
    }

    public static class LongNotEquals extends LongRule {
        public LongNotEquals(long value) {
            super(value);
        }

        @Override
        public boolean matches(Long inputText) {
            return inputText.compareTo(value) != 0;
        }
    }
}
