/*
 * Builds the change-email screen. The current address comes from the "email" argument and is shown
 * read-only. The new address is typed twice, and a ValidationManager enables the send button only
 * while both input validators pass. Pressing send repeats a match check and a same-address check,
 * then either shows an error dialog or sends a ChangeEMail request through the API service. The
 * callback posts events on the default EventBus and shows a success or error dialog; confirming
 * the success dialog goes back. onCreate must run before onCreateView so that oldEmail is set when
 * the old field is filled.
 */
package de.velrato.boschsi.chargeandpay.android.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bosch.si.boschapp.R;
import com.google.android.material.textfield.TextInputLayout;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.dialog.ErrorDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.MessageDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.MessageDialog.DialogListener;
import de.velrato.boschsi.chargeandpay.android.holder.Invoice;
import de.velrato.boschsi.chargeandpay.android.holder.MutableTextHolder;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ChangeEMail;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.validation.rules.Message.PairMessage;
import de.velrato.boschsi.chargeandpay.android.validation.rules.Message.SingleMessage;
import de.velrato.boschsi.chargeandpay.android.validation.rules.Validators;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.AllOf;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.EditTextEquals;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.EmailRule;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.ValueDiffers;
import de.velrato.boschsi.chargeandpay.android.validation.ui.ConditionalMessage;
import de.velrato.boschsi.chargeandpay.android.validation.ui.PairedEditTextValidator;
import de.velrato.boschsi.chargeandpay.android.validation.ui.SingleEditTextValidator;
import de.velrato.boschsi.chargeandpay.android.validation.ui.Toggleable;
import de.velrato.boschsi.chargeandpay.android.validation.ui.ValidationManager;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Abstract fragment that lets the user change the configured email address.
 */
public abstract class AbstractChangeEmailFragment extends ToolbarFragment implements DialogListener {

    protected EditText oldEmailField;
    protected EditText newEmailField;
    protected EditText confirmEmailField;
    protected TextInputLayout oldEmailLayout;
    protected TextInputLayout newEmailLayout;
    protected TextInputLayout confirmEmailLayout;
    protected Button sendButton;
    /**
     * Replaced by each setupValidators call, which each onCreateView triggers, so it always
     * belongs to the current view hierarchy and its send button.
     */
    protected ValidationManager validationGroup;
    protected Toggleable<?> newEmailValidator;
    protected Toggleable<?> confirmEmailValidator;
    /**
     * Read from the arguments in onCreate. onSendClicked calls equalsIgnoreCase on it, so a
     * missing "email" argument makes sending throw.
     */
    private String oldEmail;

    /**
     * Stores the current address under the "email" key that onCreate reads back; the instance
     * returned is the concrete ChangeEmailFragment.
     */
    public static ChangeEmailFragment newInstance(final String oldEmail) {
        final ChangeEmailFragment fragment = new ChangeEmailFragment();
        final Bundle args = new Bundle();
        args.putString("email", oldEmail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCancel() {
    }

    /**
     * This fragment is the listener of the success dialog, so confirming that dialog leaves the
     * screen as a back press would.
     */
    @Override
    public void onConfirm(final String key) {
        getActivity().onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.profile_change_email);
        setToolbarStyle(ToolbarStyle.BACK);

        // Needs the arguments set by newInstance; without them getArguments() returns null and
        // this line throws.
        oldEmail = getArguments().getString("email");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View content = inflater.inflate(R.layout.fragment_change_email, container, false);

        bindToolbar(content);
        bindFields(content);
        sendButton = content.findViewById(R.id.changemail_send);
        applyButtonFonts(sendButton);

        showSendButton();
        setupSendButton();

        // The text must be set before setupValidators, because that method captures the old
        // field's text for the ValueDiffers comparison.
        oldEmailField.setText(oldEmail);
        oldEmailField.setEnabled(false);

        // Setup validators
        setupValidators();

        return content;
    }

    protected void setupValidators() {
        // Setup validator group so the user can't submit the change button if the inputs are incomplete
        validationGroup = new ValidationManager(new ValidationManager.ViewEnabler(sendButton));

        // One comparator instance feeds both the combined rule and the conditional message, so
        // both are judged against the same old-address text.
        final ValueDiffers oldNewComparator = new ValueDiffers<>(oldEmailField.getText());
        // The new address is checked by combining the differs-from-old comparison with EmailRule.
        final AllOf emailValidation = new AllOf(oldNewComparator, new EmailRule());
        final ConditionalMessage newEmailMessage =
                new ConditionalMessage(newEmailField,
                        oldNewComparator,
                        new PairMessage(getString(R.string.validation_emailnew_helper), getString(R.string.validation_email_error)),
                        new SingleMessage(getString(R.string.validation_emailnew_matchingcurrent)));

        newEmailValidator =
                new SingleEditTextValidator(validationGroup, newEmailField, emailValidation, newEmailMessage, newEmailLayout);

        confirmEmailField.setSelectAllOnFocus(true);
        // The confirmation field is compared with EditTextEquals against the new-address field,
        // and the validator is given both fields.
        confirmEmailValidator =
                new PairedEditTextValidator(validationGroup, confirmEmailField,
                        newEmailField,
                        new EditTextEquals(newEmailField),
                        new PairMessage(getString(R.string.validation_emailconfirm_helper),
                                getString(R.string.validation_emailconfirm_error)), confirmEmailLayout);

        // Register validators, then evaluate the initial state
        validationGroup.register(newEmailValidator);
        validationGroup.register(confirmEmailValidator);
        // Runs the registered validators once on the initial input, so the button state reflects
        // it before the user edits anything.
        validationGroup.evaluate();
    }

    protected void bindFields(final View root) {
        oldEmailField = root.findViewById(R.id.changemail_old_mail);
        newEmailField = root.findViewById(R.id.changemail_new_mail);
        confirmEmailField = root.findViewById(R.id.changemail_new_mail_repetition);
    }

    protected void setupSendButton() {
        // The click handler runs its own checks in onSendClicked, independent of the validators'
        // current result.
        sendButton.setOnClickListener(view -> onSendClicked());
    }

    protected void showSendButton() {
        sendButton.setVisibility(View.VISIBLE);
    }

    protected void changeEmail(final String email) {

        // A MutableTextHolder event goes out before the asynchronous call; an Invoice event
        // follows either a successful response or a failure.
        EventBus.getDefault().post(new MutableTextHolder());
        ServiceFactory.createApiService(activity).changeEmail(new ChangeEMail(email))
                .enqueue(new ErrorHandlingCallback<Void>(activity) {
                    @Override
                    public void onResponse(final Call<Void> call, final Response<Void> response) {
                        super.onResponse(call, response);
                        // A null response or a non-success status shows no dialog here; any other
                        // handling of those cases is left to ErrorHandlingCallback.
                        if (response != null && response.isSuccessful()) {
                            EventBus.getDefault().post(new Invoice());
                            showPositiveDialog();
                        }
                    }

                    private void showPositiveDialog() {
                        MessageDialog.newInstance(activity, AbstractChangeEmailFragment.this,
                                getString(R.string.changemail_address_success)).show(getFragmentManager(),
                                "dialog", isActivityResumed());
                    }

                    @Override
                    public void onFailure(final Call<Void> call, final Throwable t) {
                        super.onFailure(call, t);
                        EventBus.getDefault().post(new Invoice());
                        // The message comes from the ErrorHandlingCallback base, after
                        // super.onFailure has run.
                        showErrorDialog(getErrorMessage());
                    }
                });

    }

    protected void showErrorDialog(final String message) {
        ErrorDialog.newInstance(activity, message).show(getFragmentManager(), "dialog", isActivityResumed());
    }

    protected void onSendClicked() {
        String error = null;

        final String newMail = newEmailField.getText().toString().trim();

        if (!Validators.isSameText(newMail, confirmEmailField.getText().toString().trim())) {
            error = getString(R.string.changemail_newmail_mismatch);
        } else if (oldEmail.equalsIgnoreCase(newMail)) {
            error = getString(R.string.old_new_cannot_same,
                    getString(R.string.changemail_email), getString(R.string.changemail_newmail));
        }

        if (error != null) {
            showErrorDialog(error);
        } else {
            // The trimmed address is sent, not the raw field text.
            changeEmail(newMail);
        }
    }

}
