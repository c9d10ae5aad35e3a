/*
 * Stores the rules that AllOf and AnyOf combine.
 */
package de.velrato.boschsi.chargeandpay.android.validation.rules.predicates;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import de.velrato.boschsi.chargeandpay.android.validation.rules.Rule;

public abstract class CompositeRule extends AbstractRule<CharSequence> {
    protected final List<Rule<CharSequence>> rules;

    public CompositeRule(Rule<CharSequence>[] rules) {
        // A null array fails here, and copying into a new list keeps later writes to the caller's
        // array out.
        Objects.requireNonNull(rules);
        this.rules = new ArrayList<>(Arrays.asList(rules));
    }
}
