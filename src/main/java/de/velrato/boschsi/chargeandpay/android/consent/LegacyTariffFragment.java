/*
 * Subclass of TermsOfUseFragment that adds nothing and inherits all its behaviour.
 */
package de.velrato.boschsi.chargeandpay.android.consent;

public class LegacyTariffFragment extends TermsOfUseFragment {

}
