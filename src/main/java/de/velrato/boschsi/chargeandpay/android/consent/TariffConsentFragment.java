/*
 * Shows a tariff consent text with a continue button and sends the user's opt-in to the API. The
 * text is formatted with the app version, a "here" word and the support address, and then two
 * clickable spans are laid over it: one opens the legal GTC page and one opens a mail app.
 * Pressing continue queues an opt-in consent request. On a successful response the fragment posts
 * events, marks the terms as shown and adds the current username to the stored set of tariff
 * users. onCreate creates the preferences, and onCreateView inflates the layout and binds the
 * views through bindToolbar.
 */
package de.velrato.boschsi.chargeandpay.android.consent;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.dialog.ErrorDialog;
import de.velrato.boschsi.chargeandpay.android.holder.Invoice;
import de.velrato.boschsi.chargeandpay.android.holder.MutableTextHolder;
import de.velrato.boschsi.chargeandpay.android.holder.Outlet;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.OptInConsent;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppInfo;
import de.velrato.boschsi.chargeandpay.android.shared.util.ConsentType;
import de.velrato.boschsi.chargeandpay.android.shared.util.Country;
import de.velrato.boschsi.chargeandpay.android.shared.util.Language;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;

import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Handles clicks for its own continue button, so only that button's id is checked in onClick.
 */
public class TariffConsentFragment extends ToolbarFragment implements View.OnClickListener {

	private TextView consentText;
	private Button continueButton;
	private UserPreferences preferences;

	/**
	 * Works on the text that bindViews has already formatted, so it must run after that text is
	 * set. It requires both the "here" word and the support address to appear in the text, because
	 * indexOf returns -1 otherwise.
	 */
	private void setupConsentText() {
		String content = consentText.getText().toString();
		final String here = activity.getString(R.string.tariff_consent_here);
		final String legalUrl = AppHelper.getLegalUrlByType(activity, "GTC");
		// Only the first match is linked. For example, with content "Tap here" and here "here",
		// the span covers 4 to 8.
		int tariffLinkStartPosition = content.indexOf(here);
		int tariffLinkEndPosition = tariffLinkStartPosition + here.length();
		SpannableStringBuilder sb = new SpannableStringBuilder(content);
		final ClickableSpan tariffClickSpan = new ClickableSpan() {
			@Override
			public void onClick(View view) {
				openUrl(legalUrl);
			}
		};
		// Flag 0 uses the default span behaviour. The span opens the GTC URL, which is resolved
		// once when the text is built.
		sb.setSpan(tariffClickSpan, tariffLinkStartPosition, tariffLinkEndPosition, 0);

		// support
		String supportMail = getString(R.string.support_email);
		// Same search as above, but for the support address. Only its first occurrence becomes a
		// mail link.
		int mailLinkStartPosition = content.indexOf(supportMail);
		int mailLinkEndPosition = mailLinkStartPosition + supportMail.length();
		final ClickableSpan mailClickSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// The span can be tapped after the fragment is detached, so it does nothing when
				// there is no activity.
				if (getActivity() != null) {
					// ACTION_SENDTO with a mailto URI is handled by mail apps and carries the
					// address only.
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.support_email), null));
					startActivity(emailIntent);
				}
			}
		};
		sb.setSpan(mailClickSpan, mailLinkStartPosition, mailLinkEndPosition, 0);
		// SPANNABLE keeps the clickable spans attached to the displayed text.
		consentText.setText(sb, TextView.BufferType.SPANNABLE);
	}

	private void bindViews(View view) {
		continueButton = view.findViewById(R.id.buttonTariffConsentContinue);
		continueButton.setOnClickListener(this);

		consentText = view.findViewById(R.id.textViewNewTariffConsent);
		// The arguments fill the resource's format placeholders in this order: version name,
		// "here" word, support address. They must match the string resource.
		consentText.setText(String.format(Locale.getDefault(), activity.getString(R.string.android_content_tariff_consent), AppInfo.getVersionName(activity), activity.getString(R.string.tariff_consent_here), activity
				.getString(R.string.support_email)));

		consentText.setClickable(true);
		// Without LinkMovementMethod the ClickableSpans would not receive taps.
		consentText.setMovementMethod(LinkMovementMethod.getInstance());
		setupConsentText();
	}

	public static Fragment newInstance() {
		return new TariffConsentFragment();
	}

	/**
	 * Adds the current username to the stored tariff-user set. It does nothing for null
	 * preferences, an empty username, or a name that is already in the set; otherwise it hands the
	 * updated set to saveNothing.
	 */
	private void rememberUsername(UserPreferences userPreferences) {
		if (userPreferences != null && !TextUtils.isEmpty(userPreferences.getUsername())) {
			Set<String> userNames = userPreferences.getTariffUsers();
			if (!userNames.contains(userPreferences.getUsername())) {
				userNames.add(userPreferences.getUsername());
				userPreferences.saveNothing(userNames);
			}
		}
	}

	/**
	 * The country and language are fixed to DE and en; only the accept flag varies. A
	 * MutableTextHolder event is posted before the request is queued. An Invoice event follows on
	 * success or on failure.
	 */
	private void sendConsent(boolean acceptState) {
		EventBus.getDefault().post(new MutableTextHolder());
		OptInConsent consent = new OptInConsent(acceptState, ConsentType.TARIFF.name(), Country.DE.name(), Language.en.name());
		ServiceFactory.createApiService(activity).updateOptInConsent(consent).enqueue(new ErrorHandlingCallback<Void>(activity) {
			@Override
			public void onResponse(Call<Void> call, Response<Void> response) {
				super.onResponse(call, response);
				// The success steps run only for a 2xx response. Any other response posts no
				// further event here.
				if (response != null && response.isSuccessful()) {
					EventBus.getDefault().post(new Invoice());
					// The terms are marked as shown and the user is remembered before the Outlet
					// event is posted.
					preferences.markTermsShown();
					rememberUsername(preferences);
					EventBus.getDefault().post(new Outlet());
				}
			}

			@Override
			public void onFailure(Call<Void> call, Throwable t) {
				super.onFailure(call, t);
				EventBus.getDefault().post(new Invoice());
				// The error dialog uses the base callback's message and is shown according to
				// whether the activity is resumed.
				ErrorDialog.newInstance(activity, getErrorMessage()).show(getFragmentManager(), "dialog", isActivityResumed());
			}
		});
	}

	@Override
	protected void bindToolbar(View view) {
		super.bindToolbar(view);
		// bindViews runs after the base toolbar binding, and the toolbar style is set after both.
		bindViews(view);
		setToolbarStyle(ToolbarStyle.BLANK);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.buttonTariffConsentContinue) {
			// Continue always sends an acceptance; no path here sends false.
			sendConsent(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.new_terms_of_use);
		// Created here so that the response callback in sendConsent can use it later.
		preferences = new UserPreferences(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_tariff, container, false);
		bindToolbar(view);
		return view;
	}
}
