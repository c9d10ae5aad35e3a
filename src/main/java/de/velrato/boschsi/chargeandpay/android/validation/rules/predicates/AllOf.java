/*
 * Matches only when every wrapped CharSequence rule accepts the input. It checks them in the given
 * order and stops at the first rejection; with no rules it matches everything.
 */
package de.velrato.boschsi.chargeandpay.android.validation.rules.predicates;

import de.velrato.boschsi.chargeandpay.android.validation.rules.Rule;

public class AllOf extends CompositeRule {

    public AllOf(Rule<CharSequence>... rules) {
        super(rules);
    }

    @Override
    public boolean matches(CharSequence inputText) {
        if (rules.isEmpty()) return true;
        for (Rule<CharSequence> rule : rules) {
            if (!rule.matches(inputText)) return false;
        }
        return true;
    }
}
