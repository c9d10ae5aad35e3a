/*
 * Shows and edits the email-contact opt-in consent through one switch and a save button.
 * onCreateView binds the views and starts loadConsent, whose response sets the switch and records
 * whether the user was subscribed before. Save sends the switch state as an OptInConsent of type
 * EMAIL_CONTACT. On success it shows the subscription message only when the switch went from
 * unsubscribed to on, and the general newsletter dialog otherwise. Both dialogs use this fragment
 * as listener, so confirming goes back; a failure of either request shows an error dialog.
 */
package de.velrato.boschsi.chargeandpay.android.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.SwitchCompat;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.dialog.ErrorDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.MessageDialog;
import de.velrato.boschsi.chargeandpay.android.holder.Invoice;
import de.velrato.boschsi.chargeandpay.android.holder.MutableTextHolder;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.OptInConsent;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.shared.util.ConsentType;
import de.velrato.boschsi.chargeandpay.android.shared.util.Country;
import de.velrato.boschsi.chargeandpay.android.shared.util.Language;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Lets the user view and change the newsletter subscription.
 */
public class NewsletterFragment extends ToolbarFragment implements MessageDialog.DialogListener, View.OnClickListener {

    private SwitchCompat newsletterSwitch;
    private Button saveButton;
    /**
     * Consent as last loaded. It stays false when loading fails or returns no body, so switching
     * on and saving then counts as a new subscription.
     */
    private boolean subscribedBefore;

    private void showSubscriptionSuccess() {
        MessageDialog.newInstance(activity, this, getString(R.string.newsletter_subscription_success)).show(getFragmentManager(),
                "dialog", isActivityResumed());
    }

    /**
     * Posts MutableTextHolder before the call; Invoice is posted on every response, before the
     * base handling, and also on failure.
     */
    private void loadConsent() {

        EventBus.getDefault().post(new MutableTextHolder());
        ServiceFactory.createApiService(getActivity()).getOptInConsent(ConsentType.EMAIL_CONTACT.name())
                .enqueue(new ErrorHandlingCallback<OptInConsent>(activity) {
                    @Override
                    public void onResponse(final Call<OptInConsent> call, final Response<OptInConsent> response) {
                        EventBus.getDefault().post(new Invoice());
                        super.onResponse(call, response);
                        if (response != null && response.isSuccessful()) {
                            OptInConsent optInConsent = response.body();
                            // An empty body leaves the switch and subscribedBefore as they were.
                            if (optInConsent != null) {
                                applyConsent(optInConsent);
                            }
                        }
                    }

                    @Override
                    public void onFailure(final Call<OptInConsent> call, final Throwable t) {
                        super.onFailure(call, t);
                        EventBus.getDefault().post(new Invoice());
                        ErrorDialog.newInstance(activity, getErrorMessage()).show(getFragmentManager(),
                                "dialog", isActivityResumed());
                    }
                });
    }

    /**
     * Returns NewsletterScreenFragment, not this class.
     */
    public static NewsletterScreenFragment newInstance() {
        return new NewsletterScreenFragment();
    }

    /**
     * The switch is read when the request is built, and read again in the response handler to
     * choose the dialog.
     */
    private void saveConsent() {

        EventBus.getDefault().post(new MutableTextHolder());
        ServiceFactory.createApiService(activity)
                .updateOptInConsent(new OptInConsent(newsletterSwitch.isChecked(), ConsentType.EMAIL_CONTACT.name(),
                        Country.DE.name(), Language.en.name()))
                .enqueue(new ErrorHandlingCallback<Void>(activity) {
                    @Override
                    public void onResponse(final Call<Void> call, final Response<Void> response) {
                        super.onResponse(call, response);
                        if (response != null && response.isSuccessful()) {
                            EventBus.getDefault().post(new Invoice());
                            // Example: loaded false and switch now on shows the success message;
                            // loaded true and still on, or any save with the switch off, shows the
                            // general dialog.
                            if (newsletterSwitch.isChecked() && !subscribedBefore) {
                                showSubscriptionSuccess();
                            } else {
                                showNewsletterDialog();
                            }
                        }
                    }

                    @Override
                    public void onFailure(final Call<Void> call, final Throwable t) {
                        super.onFailure(call, t);
                        EventBus.getDefault().post(new Invoice());
                        ErrorDialog.newInstance(activity, getErrorMessage()).show(getFragmentManager(),
                                "dialog", isActivityResumed());
                    }
                });
    }

    private void showNewsletterDialog() {
        MessageDialog.newInstance(activity, this, getString(R.string.newsletter_dialog))
                .show(getFragmentManager(), "dialog", isActivityResumed());
    }

    public void applyConsent(final OptInConsent consent) {
        // Both the flag and the switch come from the same server value, so right after loading
        // they agree.
        subscribedBefore = consent.isConsent();
        newsletterSwitch.setChecked(consent.isConsent());
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onConfirm(final String key) {
        getActivity().onBackPressed();
    }

    @Override
    public void onClick(final View view) {
        // Only the save button is given this listener, in onCreateView.
        if (view.getId() == R.id.buttonSaveNewsletter) {
            saveConsent();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        setTitleResource(R.string.newsletter_title);
        setToolbarStyle(ToolbarStyle.BACK);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View content = inflater.inflate(R.layout.fragment_newsletter, container, false);

        newsletterSwitch = content.findViewById(R.id.switchCompatNewsletter);
        saveButton = content.findViewById(R.id.buttonSaveNewsletter);
        saveButton.setOnClickListener(this);
        applyButtonFonts(saveButton);

        bindToolbar(content);

        // Started after the switch is bound, because applyConsent writes to it when the response
        // arrives.
        loadConsent();

        return content;
    }

}
