/*
 * A concrete ScreenFragment subclass that adds nothing to its base.
 */
package de.velrato.boschsi.chargeandpay.android.filter;

public class DefaultScreenFragment extends ScreenFragment {
}
