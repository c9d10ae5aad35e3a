/*
 * Empty base type that the rule classes extend to implement Rule.
 */
package de.velrato.boschsi.chargeandpay.android.validation.rules.predicates;

import de.velrato.boschsi.chargeandpay.android.validation.rules.Rule;

public abstract class AbstractRule<T> implements Rule<T> {
}
