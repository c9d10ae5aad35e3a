/*
 * Onboarding page whose proceed step only shows its own content.
 */
package de.velrato.boschsi.chargeandpay.android.consent;

public class ConsentTermsFragment extends OnboardingFragment {
	@Override protected void proceed() {
		showContent();
	}
}
