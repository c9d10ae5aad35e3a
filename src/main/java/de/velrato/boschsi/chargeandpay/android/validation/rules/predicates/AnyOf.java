/*
 * Matches when at least one wrapped CharSequence rule accepts the input. It checks them in order
 * and stops at the first match; with no rules it never matches.
 */
package de.velrato.boschsi.chargeandpay.android.validation.rules.predicates;

import de.velrato.boschsi.chargeandpay.android.validation.rules.Rule;

public class AnyOf extends CompositeRule {

    public AnyOf(Rule<CharSequence>... rules) {
        super(rules);
    }

    @Override
    public boolean matches(CharSequence inputText) {
        if (rules.isEmpty()) return false;
        for (Rule<CharSequence> rule : rules) {
            if (rule.matches(inputText)) return true;
        }
        return false;
    }
}
