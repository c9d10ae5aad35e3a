/*
 * Rule wrapper around Validators.isValidIdentifier, which accepts 1 to 32 letters, digits,
 * underscores or hyphens.
 */
package de.velrato.boschsi.chargeandpay.android.validation.rules.predicates;

import de.velrato.boschsi.chargeandpay.android.validation.rules.Validators;

public class IdentifierRule extends AbstractRule<CharSequence> {

    @Override
    public boolean matches(CharSequence inputText) {
        return Validators.isValidIdentifier(inputText);
    }
}
