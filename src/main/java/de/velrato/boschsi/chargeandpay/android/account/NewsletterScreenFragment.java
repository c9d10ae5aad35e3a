package de.velrato.boschsi.chargeandpay.android.account;

/**
 * Newsletter subscription as a full screen with the toolbar of its parent.
 */
public class NewsletterScreenFragment extends NewsletterFragment {
}
