package de.velrato.boschsi.chargeandpay.android.info;

/**
 * Information screen returned by {@link InformationFragment#newInstance()}.
 */
public class InformationScreenFragment extends InfoFragment {
}
