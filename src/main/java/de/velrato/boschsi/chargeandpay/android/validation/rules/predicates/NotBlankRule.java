/*
 * Rule wrapper around Validators.isNotBlank, so null, empty or whitespace-only text never matches.
 */
package de.velrato.boschsi.chargeandpay.android.validation.rules.predicates;

import de.velrato.boschsi.chargeandpay.android.validation.rules.Validators;

public class NotBlankRule extends AbstractRule<CharSequence> {

    @Override
    public boolean matches(CharSequence inputText) {
        return Validators.isNotBlank(inputText);
    }
}
