/*
 * A Rule that also supplies its own value and its inner rule.
 */
package de.velrato.boschsi.chargeandpay.android.validation.ui;

import de.velrato.boschsi.chargeandpay.android.validation.rules.Rule;

public interface ValidatedSource<T> extends Rule<T> {
    Rule<T> getRule();

    T getValue();
}
