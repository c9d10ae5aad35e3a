/*
 * Builds a fragment whose arguments hold the back-button flag under "bundle_has_back_button"; the
 * class itself adds nothing to ToolbarFragment.
 */
package de.velrato.boschsi.chargeandpay.android.payment;

import android.app.Fragment;
import android.os.Bundle;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;

public class GenericMessageFragment extends ToolbarFragment
{
	public static Fragment newInstance( boolean hasBackButton )
	{
		final Bundle bundle = new Bundle();
		bundle.putBoolean( "bundle_has_back_button", hasBackButton );

		// The returned fragment is a PaymentFragment, not this class.
		final Fragment fragment = new PaymentFragment();
		fragment.setArguments( bundle );

		return fragment;
	}
}
