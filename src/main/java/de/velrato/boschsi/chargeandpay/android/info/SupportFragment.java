/*
 * Support screen showing the app version, a support email and a phone number. A back-button flag
 * from the arguments, read in onCreate, decides in bindToolbar whether the toolbar gets the back
 * style with a close icon. Tapping the phone text opens the dialer with the displayed number, and
 * tapping the email text passes the displayed address to AppHelper.sendSupportEmail. The fragment
 * registers on the EventBus when its view is created and unregisters when the view is destroyed.
 */
package de.velrato.boschsi.chargeandpay.android.info;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppInfo;

import org.greenrobot.eventbus.EventBus;

public class SupportFragment extends ToolbarFragment implements View.OnClickListener {

	protected TextView supportEmailView;
	protected TextView supportTelephoneView;
	protected TextView phoneLabel;
	protected TextView emailLabel;
	/**
	 * Stays false when the argument is missing.
	 */
	private boolean hasBackButton;

	/**
	 * Builds a HotlineFragment with the flag under the key that onCreate reads.
	 */
	public static HotlineFragment newInstance(boolean hasBackButton) {
		Bundle args = new Bundle();
		args.putBoolean("bundle_has_back_button", hasBackButton);
		HotlineFragment fragment = new HotlineFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private void setHasBackButton(boolean hasBackButton) {
		this.hasBackButton = hasBackButton;
	}

	private void dialPhone(String telephoneNumber) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + telephoneNumber));
		startActivity(intent);
	}

	@Override
	protected void bindToolbar(View view) {
		super.bindToolbar(view);
		setTitleResource(R.string.infos_support);
		// onCreate has already run, so the flag from the arguments is set by the time the view is
		// bound.
		if (getHasBackButton()) {
			setToolbarStyle(ToolbarStyle.BACK);
			toolbar.setNavigationIcon(R.drawable.ic_close_overlay);
		}
		TextView infoVersion = view.findViewById(R.id.infos_version_value);
		infoVersion.setText(AppInfo.getVersionName(getActivity()));
		supportEmailView = view.findViewById(R.id.textViewSupportEmail);
		supportEmailView.setOnClickListener(this);

		supportTelephoneView = view.findViewById(R.id.support_telephone);
		// Turning off link clicks keeps auto-linked text from handling the tap, so onClick
		// receives it.
		supportTelephoneView.setLinksClickable(false);
		supportTelephoneView.setOnClickListener(this);

		phoneLabel = view.findViewById(R.id.textViewPhone);
		emailLabel = view.findViewById(R.id.textViewEmail);
		// Both labels use the default font path in bold.
		phoneLabel.setTypeface(createTypeface(getString(R.string.font_default_path)), Typeface.BOLD);
		emailLabel.setTypeface(createTypeface(getString(R.string.font_default_path)), Typeface.BOLD);

	}

	@Override public void onClick(View view) {
		switch (view.getId()) {
			case R.id.support_telephone:
				// The displayed text is used as the number. ACTION_DIAL only fills in the dialer
				// and does not place the call.
				dialPhone(supportTelephoneView.getText().toString());
				break;
			case R.id.textViewSupportEmail:
				AppHelper.sendSupportEmail(activity, supportEmailView.getText().toString());
				break;
		}
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null && args.containsKey("bundle_has_back_button")) {
			setHasBackButton(args.getBoolean("bundle_has_back_button"));
		}
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Paired with the unregister in onDestroyView, so registration follows the view lifecycle
		// and not the fragment's.
		EventBus.getDefault().register(this);
		View view = inflater.inflate(R.layout.fragment_support, container, false);
		bindToolbar(view);
		return view;
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	public boolean getHasBackButton() {
		return hasBackButton;
	}
}
