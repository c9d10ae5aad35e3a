package de.velrato.boschsi.chargeandpay.android.info;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.view.model.Adyen3DSRedirectEvent;
import de.velrato.boschsi.chargeandpay.android.view.model.ConnectorInfo;
import de.velrato.boschsi.chargeandpay.android.view.model.Session;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppInfo;

import org.greenrobot.eventbus.EventBus;

public class InformationFragment extends ToolbarFragment {

	public Button companyButton;
	public Button supportButton;
	public Button copyrightButton;
	public Button legalNoticeButton;
	public Button groupButton;
	public Button providerButton;
	public Button faqButton;
	public String country = "";

	/**
	 * Returns an InformationScreenFragment, not this class.
	 */
	public static InformationScreenFragment newInstance() {
		return new InformationScreenFragment();
	}

	@Override
	protected void bindToolbar(View view) {
		super.bindToolbar(view);
		setTitleResource(R.string.menu_information);
		companyButton = view.findViewById(R.id.information_bosch_si);
		groupButton = view.findViewById(R.id.information_bosch);
		supportButton = view.findViewById(R.id.information_support);
		copyrightButton = view.findViewById(R.id.information_copyright);
		legalNoticeButton = view.findViewById(R.id.information_legal_notice);
		providerButton = view.findViewById(R.id.information_mercedes);
		faqButton = view.findViewById(R.id.information_faq);
		applyButtonFonts(companyButton, groupButton, supportButton, copyrightButton, legalNoticeButton, providerButton, faqButton);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_information, container, false);
		bindToolbar(view);
		// Must follow bindToolbar, which assigns the button fields used here.
		setupClickListeners();
		return view;
	}

	public void setupClickListeners() {

		// Uses the SIM or network country and falls back to the app's default country when that is
		// null.
		country = AppHelper.getSimOrNetworkCountry(activity);

		if (country == null) {
			country = AppInfo.getDefaultCountry(activity);
		}

		companyButton.setOnClickListener(v -> {
			openInBrowser(getString(R.string.infos_bosch_si_link));
		});

		groupButton.setOnClickListener(v -> {
			openInBrowser(getString(R.string.android_infos_bosch_link));
		});

		supportButton.setOnClickListener(v -> {
			EventBus.getDefault().post(new ConnectorInfo());
		});

		copyrightButton.setOnClickListener(v -> {
			EventBus.getDefault().post(new Session());
		});

		legalNoticeButton.setOnClickListener(v -> {
			// Carries the legal URL of type "im", the button's label as title and an empty third
			// value. FAQ below does the same with type "faq".
			EventBus.getDefault().post(new Adyen3DSRedirectEvent(AppHelper.getLegalUrlByType(activity, "im"), legalNoticeButton.getText().toString(), ""));
		});

		providerButton.setOnClickListener(v -> {
			openInBrowser(getString(R.string.infos_provider_link));
		});

		faqButton.setOnClickListener(v -> {
			EventBus.getDefault().post(new Adyen3DSRedirectEvent(AppHelper.getLegalUrlByType(activity, "faq"), faqButton.getText().toString(), ""));

		});
	}

	/**
	 * Any app handling ACTION_VIEW for the URI may open it. startActivity throws
	 * ActivityNotFoundException if none exists.
	 */
	public void openInBrowser(String location) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse(location));
		startActivity(browserIntent);
	}
}
