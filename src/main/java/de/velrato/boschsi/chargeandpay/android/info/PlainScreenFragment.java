package de.velrato.boschsi.chargeandpay.android.info;

/**
 * Webview for displaying content
 */
public class PlainScreenFragment extends ExternalWebViewFragment {
}
