/*
 * Rule wrapper around Validators.isValidEmail, so null or blank input never matches.
 */
package de.velrato.boschsi.chargeandpay.android.validation.rules.predicates;

import de.velrato.boschsi.chargeandpay.android.validation.rules.Validators;

public class EmailRule extends AbstractRule<CharSequence> {

    @Override
    public boolean matches(CharSequence inputText) {
        return Validators.isValidEmail(inputText);
    }
}
