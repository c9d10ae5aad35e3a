/*
 * Builds the change-password screen with three password fields. Each field has a validator
 * registered in a ValidationManager that enables the send button only while all of them pass. On
 * send, validateAndSubmit checks the old password against any stored credentials, that old and new
 * differ, and that the repetition matches, then sends a Password request through the API service.
 * On success the callback stores the new password in UserPreferences, calls resetComponent on the
 * host activity cast to NavigationActivity, and shows a success dialog whose confirmation goes
 * back. Failure shows an error dialog.
 */
package de.velrato.boschsi.chargeandpay.android.account;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bosch.si.boschapp.R;
import com.google.android.material.textfield.TextInputLayout;

import de.velrato.boschsi.chargeandpay.android.NavigationActivity;
import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.dialog.ErrorDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.MessageDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.MessageDialog.DialogListener;
import de.velrato.boschsi.chargeandpay.android.holder.Invoice;
import de.velrato.boschsi.chargeandpay.android.holder.MutableTextHolder;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Password;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.validation.rules.Message.PairMessage;
import de.velrato.boschsi.chargeandpay.android.validation.rules.Message.SingleMessage;
import de.velrato.boschsi.chargeandpay.android.validation.rules.Validators;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.AllOf;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.EditTextDiffers;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.EditTextEquals;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.NotBlankRule;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.Password8Rule;
import de.velrato.boschsi.chargeandpay.android.validation.ui.ConditionalMessage;
import de.velrato.boschsi.chargeandpay.android.validation.ui.PairedEditTextValidator;
import de.velrato.boschsi.chargeandpay.android.validation.ui.SingleEditTextValidator;
import de.velrato.boschsi.chargeandpay.android.validation.ui.Toggleable;
import de.velrato.boschsi.chargeandpay.android.validation.ui.ValidationManager;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Abstract fragment that lets the user change the account password.
 */
public abstract class AbstractChangePasswordFragment extends ToolbarFragment implements DialogListener {

    protected EditText oldPasswordField;
    protected EditText newPasswordField;
    protected EditText confirmPasswordField;
    protected TextInputLayout oldPasswordLayout;
    protected TextInputLayout newPasswordLayout;
    protected TextInputLayout confirmPasswordLayout;
    protected Button sendButton;
    protected ValidationManager validationGroup;
    /**
     * Created in setupValidators and registered with validationGroup in the order old, new,
     * confirm.
     */
    protected Toggleable<?> oldPasswordValidator;
    protected Toggleable<?> newPasswordValidator;
    protected Toggleable<?> confirmPasswordValidator;

    /**
     * Called only after the server accepted the change, so the stored password that
     * validateAndSubmit compares against stays in step with the server.
     */
    private void savePassword(final String newPassword) {
        new UserPreferences(getActivity()).savePassword(newPassword);
    }

    /**
     * Returns the concrete ChangePasswordFragment; unlike the email screen, no arguments are
     * needed.
     */
    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    /**
     * Checks run in order and the first failure wins: stored-password mismatch, then old equals
     * new, then repetition mismatch. Nothing is trimmed, and the old/new comparison is
     * case-sensitive, so "Secret1" and "secret1" count as different.
     */
    protected void validateAndSubmit() {
        String error = null;

        final Editable oldPassword = oldPasswordField.getText();
        final Editable newPassword = newPasswordField.getText();
        final String repeatPassword = confirmPasswordField.getText().toString();

        final UserPreferences userPreferences = new UserPreferences(getActivity());
        // The stored-password comparison applies only when UserPreferences has credentials;
        // without them, any old password goes on to the server.
        if (userPreferences.hasCredentials() && !Validators.isSameText(oldPassword, userPreferences.getPassword())) {
            error = getString(R.string.changepassword_oldpassword_mismatch);
        } else if (oldPassword.toString().equals(newPassword.toString())) {
            error = getString(R.string.old_new_cannot_same,
                    getString(R.string.changepassword_password), getString(R.string.changepassword_newpassword));
        } else if (!Validators.isSameText(newPassword, repeatPassword)) {
            error = getString(R.string.android_register_error_password_match);
        }

        if (error != null) {
            showErrorDialog(error);
        } else {
            changePassword(oldPassword.toString(), newPassword.toString());
        }
    }

    @Override
    public void onConfirm(final String key) {
        getActivity().onBackPressed();
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the inherited activity field that the callbacks and showErrorDialog use.
        activity = getActivity();
        setTitleResource(R.string.profile_change_password);
        setToolbarStyle(ToolbarStyle.BACK);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View content = inflater.inflate(R.layout.fragment_change_password, container, false);

        bindToolbar(content);
        bindFields(content);
        sendButton = content.findViewById(R.id.changepassword_send);
        applyButtonFonts(sendButton);

        showSendButton();
        setupSendButton();

        // Must follow bindFields and the sendButton lookup, since the validators use those views.
        setupValidators();

        return content;
    }

    protected void setupValidators() {
        validationGroup = new ValidationManager(new ValidationManager.ViewEnabler(sendButton));

        oldPasswordField.setSelectAllOnFocus(true);
        oldPasswordValidator = new SingleEditTextValidator(validationGroup, oldPasswordField,
                new NotBlankRule(),
                new PairMessage(getString(R.string.validation_passwordcurrent_helper),
                        getString(R.string.validation_xfield_mandatory)),
                oldPasswordLayout);

        // Shared by the new-password rule and its message, so both are judged against the current
        // old-password text.
        final EditTextDiffers oldNewComparator = new EditTextDiffers(oldPasswordField);

        newPasswordField.setSelectAllOnFocus(true);
        // The new password must differ from the old one and pass Password8Rule; the old field is
        // passed as the second field because the rule reads it.
        newPasswordValidator = new PairedEditTextValidator(validationGroup, newPasswordField,
                oldPasswordField,
                new AllOf(oldNewComparator, new Password8Rule()),
                new ConditionalMessage(newPasswordField, oldNewComparator,
                        new PairMessage(getString(R.string.validation_password_helper), getString(R.string.validation_password_error)),
                        new SingleMessage(getString(R.string.validation_passwordnew_matchingcurrent))),
                newPasswordLayout);

        confirmPasswordField.setSelectAllOnFocus(true);
        // The repetition must equal the new-password field; the new field is passed alongside
        // because the rule compares against it.
        confirmPasswordValidator = new PairedEditTextValidator(validationGroup, confirmPasswordField,
                newPasswordField,
                new EditTextEquals(newPasswordField),
                new PairMessage(getString(R.string.validation_passwordnewconfirm_helper), getString(R.string.validation_passwordconfirm_error)),
                confirmPasswordLayout);

        // Register validators, then evaluate the initial state
        validationGroup.register(oldPasswordValidator);
        validationGroup.register(newPasswordValidator);
        validationGroup.register(confirmPasswordValidator);

        // Evaluates once with the initial input, so the send button starts in the state that input
        // warrants.
        validationGroup.evaluate();
    }

    protected void bindFields(final View root) {
        oldPasswordField = root.findViewById(R.id.changepassword_old_password);
        newPasswordField = root.findViewById(R.id.changepassword_new_password);
        confirmPasswordField = root.findViewById(R.id.changepassword_new_password_repetition);
    }

    protected void setupSendButton() {
        sendButton.setOnClickListener(view -> validateAndSubmit());
    }

    protected void showSendButton() {
        sendButton.setVisibility(View.VISIBLE);
    }

    /**
     * Both passwords go into one Password body; newPassword is captured by the callback and saved
     * only on success.
     */
    protected void changePassword(final String oldPassword, final String newPassword) {
        Password password = new Password();
        password.setOldPassword(oldPassword);
        password.setNewPassword(newPassword);

        EventBus.getDefault().post(new MutableTextHolder());
        ServiceFactory.createApiService(getActivity())
                .changePassword(password)
                .enqueue(new ErrorHandlingCallback<Void>(getActivity()) {
                    @Override
                    public void onResponse(final Call<Void> call, final Response<Void> response) {
                        super.onResponse(call, response);
                        if (response != null && response.isSuccessful()) {
                            EventBus.getDefault().post(new Invoice());
                            // Saving happens only on a successful response, so a rejected change
                            // leaves the locally stored password untouched; the cast that follows
                            // requires the host to be a NavigationActivity.
                            savePassword(newPassword);
                            ((NavigationActivity) activity).resetComponent();
                            showPositiveDialog();
                        }
                    }

                    private void showPositiveDialog() {
                        MessageDialog.newInstance(activity, AbstractChangePasswordFragment.this,
                                getString(R.string.changepassword_feedback_success)).show(getFragmentManager(),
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
}
