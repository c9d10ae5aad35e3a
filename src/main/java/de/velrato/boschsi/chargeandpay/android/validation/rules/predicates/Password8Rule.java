/*
 * Rule wrapper around Validators.isValidPassword8, which matches text 8 to 100 characters long,
 * spaces included.
 */
package de.velrato.boschsi.chargeandpay.android.validation.rules.predicates;

import de.velrato.boschsi.chargeandpay.android.validation.rules.Validators;

public class Password8Rule extends AbstractRule<CharSequence> {

    @Override
    public boolean matches(CharSequence inputText) {
        return Validators.isValidPassword8(inputText);
    }
}
