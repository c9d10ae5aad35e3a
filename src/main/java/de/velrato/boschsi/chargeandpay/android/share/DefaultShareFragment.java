package de.velrato.boschsi.chargeandpay.android.share;

/**
 * Default {@link ShareFragment} returned by {@link ShareFragment#newInstance()}.
 */
public class DefaultShareFragment extends ShareFragment {
}
