/*
 * Shows an error screen whose single OK button posts a Vendor event on the EventBus. The
 * back-button flag travels in the argument bundle. onCreate reads it before onCreateView inflates
 * the layout and calls bindToolbar. bindToolbar applies the back style and close icon only when
 * the flag is set.
 */
package de.velrato.boschsi.chargeandpay.android.payment;

import org.greenrobot.eventbus.EventBus;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.holder.Vendor;

/**
 * This fragment is used to display an error message when something went wrong with Paypal.
 */

public class PaypalMessageFragment extends ToolbarFragment
{
	//UI
	private Button okButton;
	/**
	 * Stays false unless the arguments carry true.
	 */
	private boolean hasBackButton;

	public static Fragment newInstance( boolean hasBackButton )
	{
		final Bundle bundle = new Bundle();
		bundle.putBoolean( "bundle_has_back_button", hasBackButton );
		// The instance is a PaypalMessageScreen, which receives the back-button flag
		// under the same key.
		final Fragment fragment = new PaypalMessageScreen();
		fragment.setArguments( bundle );

		return fragment;
	}

	@Override
	protected void bindToolbar( View v )
	{
		super.bindToolbar( v );

		// Relies on onCreate having read the flag, since bindToolbar runs later from onCreateView.
		if (hasBackButton) {
			toolbarController.applyStyle( ToolbarStyle.BACK );
			toolbar.setNavigationIcon( R.drawable.bosch_ic_close );
		}

		okButton = v.findViewById( R.id.ButtonPaypalOk );
		// Each tap posts a new Vendor event; this fragment does nothing else on click.
		okButton.setOnClickListener( view -> EventBus.getDefault().post( new Vendor()));
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setTitleResource( R.string.dialog_error );
		Bundle bundle = getArguments();
		if ( bundle != null )
		{
			// A bundle without the key yields false.
			hasBackButton = bundle.getBoolean( "bundle_has_back_button" );
		}
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View fragmentLayout = inflater.inflate( R.layout.fragment_paypal_message, container, false );
		bindToolbar( fragmentLayout );
		return fragmentLayout;
	}
}
