/*
 * Collects a user's acceptance of the terms and privacy policy and their newsletter choice, and
 * sends each to the server as an OptInConsent. onCreateView inflates the layout and calls
 * bindToolbar, which finds the views and sets the newsletter text; bindListeners then attaches the
 * listeners and turns parts of both labels into links. The continue button follows the terms
 * switch, and pressing it calls submitTermsConsent, whose success posts an Outlet event. Toggling
 * the newsletter switch opens a choice dialog whose answer calls submitNewsletterConsent, while
 * newsletterSubscribed tracks the last state sent so that only changes are sent.
 */
package de.velrato.boschsi.chargeandpay.android.consent;

import org.greenrobot.eventbus.EventBus;
import retrofit2.Call;

import android.app.Fragment;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.dialog.ConfirmDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.ErrorDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.MessageDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.MessageDialog.DialogListener;
import de.velrato.boschsi.chargeandpay.android.holder.Invoice;
import de.velrato.boschsi.chargeandpay.android.holder.MutableTextHolder;
import de.velrato.boschsi.chargeandpay.android.holder.Outlet;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.OptInConsent;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.shared.util.ConsentType;
import de.velrato.boschsi.chargeandpay.android.shared.util.Country;
import de.velrato.boschsi.chargeandpay.android.shared.util.Language;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;

import java.util.Set;

import retrofit2.Response;

public class MigrationFragment extends ToolbarFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    protected TextView termsSwitchLabel, newsletterLabel;
    protected Button continueButton;
	protected SwitchCompat newsletterSwitch, termsSwitch;

    /**
     * Filled by linkTermsText and read later, when the terms or privacy span is clicked.
     */
    protected String termsUrl;
    protected String privacyUrl;

    /**
     * Newsletter state as last sent to the server. It is set by the dialog callbacks before the
     * request completes, and submitNewsletterConsent's onFailure puts it back.
     */
    private boolean newsletterSubscribed;

	public static Fragment newInstance() {
		return new MigrationFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleResource(R.string.dialog_error);
		EventBus.getDefault().post(new Invoice());
		// Assigns the inherited userPreferences field, which submitTermsConsent's callback later
		// uses to record the migration.
		userPreferences = new UserPreferences(activity);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_bosch_migration, container, false);
		bindToolbar(view);
		return view;
    }

	@Override
	protected void bindToolbar(final View view) {

		super.bindToolbar(view);
		setToolbarStyle(ToolbarStyle.BLANK);
        termsSwitchLabel = view.findViewById(R.id.textViewMigrateTncSwitchLabel);

        newsletterLabel = view.findViewById(R.id.textViewMigrateNewsletterLabel);
        // The support email string is formatted into the label here because linkSupportEmail, run
        // later from bindListeners, searches this text for it.
        newsletterLabel.setText(getString(R.string.migrated_newsletter, getString(R.string.support_email)));
        // LinkMovementMethod is what delivers taps to the ClickableSpan set on this label, and the
        // same holds for the terms label below.
        newsletterLabel.setMovementMethod(LinkMovementMethod.getInstance());

        newsletterSwitch = view.findViewById(R.id.MigrateNewsletterSwitch);
		termsSwitch = view.findViewById(R.id.MigrateTncSwitch);

        termsSwitchLabel.setMovementMethod(LinkMovementMethod.getInstance());

        continueButton = view.findViewById(R.id.buttonMigrationContinue);

		// Runs last because it needs every view found above and the newsletter text already set.
		bindListeners();

	}

	private void bindListeners() {
		continueButton.setOnClickListener(this);
        newsletterSwitch.setOnCheckedChangeListener(this);
        termsSwitch.setOnCheckedChangeListener(this);
        linkTermsText(termsSwitchLabel);
        linkSupportEmail();
	}


    @Override
    public void onClick(final View view) {

        switch (view.getId()) {
        case R.id.buttonMigrationContinue:
            // onCheckedChanged enables this button only while the terms switch is checked, and the
            // request here always sends acceptance.
            submitTermsConsent(true);
            break;
        default:
                break;
            }

        }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

        // isPressed tells a user's touch apart from a programmatic setChecked, so changes made in
        // the dialog callbacks or in submitNewsletterConsent's onFailure do not reopen the dialog.
        if ( (newsletterSwitch.isPressed()) ) {
            ConfirmDialog dialog = ConfirmDialog.newChoiceInstance(new ConfirmDialog.ConfirmDialogCallback() {

                @Override
				public void onConfirm(String identifier) {


                    // The listener is detached so that the setChecked below does not call back
                    // into onCheckedChanged, and it is reattached at the end.
                    newsletterSwitch.setOnCheckedChangeListener(null);
                    // Sends an opt-out only when the last known state was subscribed, so a
                    // repeated answer sends no duplicate request.
                    if (newsletterSubscribed) {
                        submitNewsletterConsent(false);
                        newsletterSubscribed = false;
                    }
					newsletterSwitch.setChecked(false);
                    newsletterSwitch.setOnCheckedChangeListener(MigrationFragment.this);


                }

                @Override
                public void onCancel() {
                    newsletterSwitch.setOnCheckedChangeListener(null);
                    // Sends an opt-in only on a change. newsletterSubscribed becomes true right
                    // after the call is queued, so the response handler sees both consent and
                    // subscribed as true and shows the success dialog.
                    if (!newsletterSubscribed) {
                        submitNewsletterConsent(true);
                    }
					newsletterSwitch.setChecked(true);
                    newsletterSubscribed = true;
                    newsletterSwitch.setOnCheckedChangeListener(MigrationFragment.this);
                }

				}, getString(R.string.profile_newsletter),
				getString(R.string.newsletter_information),
				getString(R.string.cs_disable),
				getString(R.string.cs_enable), false);
				dialog.show(getFragmentManager(), "dialog", true);
            // Not cancelable, so the user must answer through one of the two buttons.
            dialog.setCancelable(false);
        } else if (termsSwitch.isPressed()) {
            // The continue button mirrors the terms switch: checked enables it and unchecked
            // disables it.
            if (termsSwitch.isChecked()) {
                continueButton.setEnabled(true);
            } else {
                continueButton.setEnabled(false);
            }
        }
    }

    private void submitTermsConsent(final boolean consent) {
		// MutableTextHolder is posted before the request and Invoice after it finishes, and the
		// newsletter request and OnboardingFragment's checks use the same pairing.
		EventBus.getDefault().post( new MutableTextHolder());

        // Records terms and privacy acceptance as consent type TOC_DATA_PRIVACY, with country and
        // language fixed to DE and en.
        Call<Void> call = ServiceFactory.createApiService(activity).updateOptInConsent(new OptInConsent(consent,
                ConsentType.TOC_DATA_PRIVACY.name(),
                Country.DE.name(),
                Language.en.name()));
        call.enqueue(new ErrorHandlingCallback<Void>(activity) {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);

                // On success the user is marked as having seen the terms and is added to the
                // migrated users. Outlet then lets OnboardingFragment enable and press its next
                // button to move on.
                if (response != null && response.isSuccessful()) {
					EventBus.getDefault().post( new Invoice());
					userPreferences.markTermsShown();
                    rememberUsernameInSecondSet(userPreferences);

                    EventBus.getDefault().post(new Outlet());
                }

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                super.onFailure(call, t);
				EventBus.getDefault().post( new Invoice());
                // Shows the callback's error message in an ErrorDialog after the Invoice event.
                ErrorDialog.newInstance(
                        MigrationFragment.this.activity,
                        getErrorMessage())
						.show(getFragmentManager(), "dialog", isActivityResumed());
            }
        });
    }

    /**
     * Adds the stored username to the migrated users set and saves only when it is new. Example:
     * with the set {u1}, username u2 is saved as {u1, u2}, while username u1 writes nothing. A
     * null or empty username skips the step.
     */
    private void rememberUsernameInSecondSet(final UserPreferences userPreferences) {
        if (userPreferences != null && !TextUtils.isEmpty(userPreferences.getUsername())) {

            Set<String> loginSecondSet = userPreferences.getMigratedUsers();
            if (!loginSecondSet.contains(userPreferences.getUsername())) {
                loginSecondSet.add(userPreferences.getUsername());
                userPreferences.saveMigratedUsers(loginSecondSet);
            }
        }
    }

    private void submitNewsletterConsent(final boolean consent) {
		EventBus.getDefault().post( new MutableTextHolder());

        // Sends the newsletter choice as consent type EMAIL_CONTACT, with the same fixed country
        // and language as the terms request.
        Call<Void> call = ServiceFactory.createApiService(getActivity()).updateOptInConsent(new OptInConsent(consent,
                ConsentType.EMAIL_CONTACT.name(),
                Country.DE.name(),
                Language.en.name()));
        call.enqueue(new ErrorHandlingCallback<Void>(getActivity()) {

            @Override
            public void onResponse(Call<Void> call, Response<Void> resp) {
                super.onResponse(call, resp);

                if (resp != null && resp.isSuccessful()) {
					EventBus.getDefault().post( new Invoice());
                    // consent true with newsletterSubscribed true is the opt-in from the dialog's
                    // onCancel and gets the success message. An opt-out lands in the else branch
                    // and shows the newsletter_dialog text.
                    if (consent && newsletterSubscribed) {
                        showSubscriptionSuccessDialog();
                    } else {
                        showNewsletterDialog();
                    }

                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                super.onFailure(call, t);
				EventBus.getDefault().post( new Invoice());
                // On failure the flag and the switch return to the opposite of the requested
                // value. Example: a failed opt-in (consent true) leaves newsletterSubscribed false
                // and the switch off.
                newsletterSubscribed = !consent;
                // The listener stays attached here, and the isPressed checks in onCheckedChanged
                // keep this change from opening the dialog.
                newsletterSwitch.setChecked(!consent);
                ErrorDialog.newInstance(
                        MigrationFragment.this.activity,
                        getErrorMessage()).show(getFragmentManager(), "dialog", isActivityResumed());

            }
        });
    }

    private void showNewsletterDialog() {
        // Both listener methods are empty, so the dialog only displays the message.
        DialogListener listener = new DialogListener() {

            @Override
            public void onConfirm(final String string) {
            }

            @Override
            public void onCancel() {
            }
        };

        MessageDialog
                .newInstance(
                        activity,
                        listener,
                        getString(R.string.newsletter_dialog))
				.show(getFragmentManager(), "dialog", isActivityResumed());
    }

    private void showSubscriptionSuccessDialog() {
        // As in showNewsletterDialog, the empty listener leaves the dialog as a message with
        // nothing to act on.
        DialogListener listener = new DialogListener() {

            @Override
            public void onConfirm(final String string) {

            }

            @Override
            public void onCancel() {
            }
        };

        MessageDialog
                .newInstance(
                        activity,
                        listener,
                        getString(R.string.newsletter_subscription_success))
				.show(getFragmentManager(), "dialog", isActivityResumed());
    }

    protected void linkSupportEmail() {
		String emailText = newsletterLabel.getText().toString();
		SpannableStringBuilder termsEmailSpan = new SpannableStringBuilder(emailText);
        String supportEmail = getString(R.string.support_email);
        // The support email must occur in the label text, because indexOf returns -1 otherwise and
        // setSpan rejects the negative range. Example: a 10-character address found at index 18
        // gives a span from 18 to 28.
        int startIndex = emailText.indexOf(supportEmail);
        int stopIndex = startIndex + supportEmail.length();
        termsEmailSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(final View widget) {
                AppHelper.sendSupportEmail(activity, getString(R.string.support_email));
            }
        }, startIndex, stopIndex, 0);
		newsletterLabel.setText(termsEmailSpan, TextView.BufferType.SPANNABLE);
	}

    /**
     *  Method to set text link and intent for HyperText in textView
     */
    protected void linkTermsText(final TextView textView) {
		String termsText = textView.getText().toString();
		SpannableStringBuilder termsTextPattern = new SpannableStringBuilder(termsText);

        // The URLs are looked up once, when the text is linked, and kept in fields that the click
        // handlers read later.
        termsUrl = AppHelper.getLegalUrlByType(activity, "GTC");
        privacyUrl = AppHelper.getLegalUrlByType(activity, "pp");
		String termsTerm = getString(R.string.migrated_register_term1);
        String privacyTerm = getString(R.string.migrated_register_term2);
        // Both terms must occur in the label text, as with the support email. Each span runs from
        // the first occurrence of its term to that start plus the term's length.
        int termsTermStart = termsText.indexOf(termsTerm);
        int privacyTermStart = termsText.indexOf(privacyTerm);
        int stopIndex = termsTermStart + termsTerm.length();

		termsTextPattern.setSpan(new ClickableSpan() {
			public void onClick( final View widget) {
                openUrl(termsUrl);
            }
		}, termsTermStart, stopIndex, 0);

        // stopIndex is reused for the second span, so it must be recomputed from the privacy term
        // before setSpan.
        stopIndex = privacyTermStart + privacyTerm.length();
		termsTextPattern.setSpan(new ClickableSpan() {
			public void onClick( final View widget) {
                openUrl(privacyUrl);
            }
		}, privacyTermStart, stopIndex, 0);

		// Replaces the plain label text with the spanned copy, so the links built above reach the
		// view.
		textView.setText(termsTextPattern, TextView.BufferType.SPANNABLE);
	}

}
