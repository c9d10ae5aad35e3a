/*
 * Shows a terms-of-use message in which the quoted terms title links to the GTC legal URL and the
 * support email address opens a mail app. onCreateView inflates the layout and calls bindToolbar,
 * which sets the blank toolbar style and hands off to bindViews. bindViews fills the text, and
 * linkTermsAndEmail then adds the spans.
 */
package de.velrato.boschsi.chargeandpay.android.consent;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppInfo;

public class TermsOfUseFragment extends ToolbarFragment {

	TextView termsView;

	public static Fragment newInstance() {
		return new LegacyTariffFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.android_title_terms_of_use);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_terms_of_use, container, false);
        bindToolbar(view);
        return view;
    }

	@Override
	protected void bindToolbar(final View view) {
		super.bindToolbar(view);
		setToolbarStyle(ToolbarStyle.BLANK);
		bindViews(view);
	}

	private void bindViews(final View view) {
		termsView = view.findViewById(R.id.textViewNewTermsOfUse);
		// The terms title is wrapped in single quotes here and again in linkTermsAndEmail, so the
		// search there finds the quoted title.
		String message = getString(R.string.android_eula_new_tariff_message, AppInfo.getAppName(getActivity()),
				"'" + getString(R.string.android_title_terms_of_use) + "'",
				getString(R.string.support_email));
		termsView.setText(message);
        termsView.setClickable(true);
		// Needed so that the ClickableSpans added next receive taps.
		termsView.setMovementMethod(LinkMovementMethod.getInstance());
		linkTermsAndEmail();
	}

	private void linkTermsAndEmail() {

		String termsEmailText = termsView.getText().toString();
		SpannableStringBuilder termsEmailSpan = new SpannableStringBuilder(termsEmailText);

		String termsOfUse = "'" + getString(R.string.android_title_terms_of_use) + "'";
		final String termsLink = AppHelper.getLegalUrlByType(activity, "GTC");
		// The quoted title and the support email must both appear in the text, because a -1 index
		// makes setSpan throw.
		int startIndex = termsEmailText.indexOf(termsOfUse);
		int stopIndex = startIndex + termsOfUse.length();
		termsEmailSpan.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				openUrl(termsLink);
			}
		}, startIndex, stopIndex, 0);

		String supportEmail = getString(R.string.support_email);
		startIndex = termsEmailText.indexOf(supportEmail);
		// stopIndex is recomputed from the email's own start and length before the second span is
		// set.
		stopIndex = startIndex + supportEmail.length();
		termsEmailSpan.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// ACTION_SENDTO with a mailto URI is handled by email apps. The check skips
				// starting it while the fragment is detached from its activity.
				if (getActivity() != null) {
					Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
							Uri.fromParts("mailto", getString(R.string.support_email), null));
					startActivity(emailIntent);
				}
			}
		}, startIndex, stopIndex, 0);

		termsView.setText(termsEmailSpan, TextView.BufferType.SPANNABLE);
	}


}
