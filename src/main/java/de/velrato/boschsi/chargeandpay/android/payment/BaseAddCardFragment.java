/*
 * Builds the add-card screen: newInstance returns an AddCardFragment, which holds all of its
 * behaviour.
 */
package de.velrato.boschsi.chargeandpay.android.payment;

import android.app.Fragment;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;

public class BaseAddCardFragment extends ToolbarFragment
{

	public static Fragment newInstance()
	{
		return new AddCardFragment();
	}

}
