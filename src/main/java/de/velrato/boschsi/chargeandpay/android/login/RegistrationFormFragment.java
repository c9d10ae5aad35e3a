/*
 * Builds the private-user registration screen: email, username, password with confirmation, and a
 * terms switch, checked through a ValidationManager that wraps the register button. onCreateView
 * looks up the views and picks the button label and title from userPreferences. onActivityCreated
 * binds the button. A tap hides the keyboard, checks the form, and sends a Registration through
 * the API asynchronously. EventBus events are posted around the request. A successful response
 * replaces the form with the success view and schedules a back press after five seconds, which
 * onPause cancels.
 */
package de.velrato.boschsi.chargeandpay.android.login;

import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.bosch.si.boschapp.R;
import com.google.android.material.textfield.TextInputLayout;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Registration;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.dialog.ErrorDialog;
import de.velrato.boschsi.chargeandpay.android.holder.Invoice;
import de.velrato.boschsi.chargeandpay.android.holder.MutableTextHolder;
import de.velrato.boschsi.chargeandpay.android.validation.rules.Message;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.BooleanRule;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.EditTextEquals;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.EmailRule;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.IdentifierRule;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.Password8Rule;
import de.velrato.boschsi.chargeandpay.android.validation.ui.PairedEditTextValidator;
import de.velrato.boschsi.chargeandpay.android.validation.ui.SingleEditTextValidator;
import de.velrato.boschsi.chargeandpay.android.validation.ui.SwitchValidator;
import de.velrato.boschsi.chargeandpay.android.validation.ui.Toggleable;
import de.velrato.boschsi.chargeandpay.android.validation.ui.ValidationManager;
import retrofit2.Call;
import retrofit2.Response;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Private User Registration
 */
public class RegistrationFormFragment extends ToolbarFragment {
    private static final Logger LOG = LoggerFactory.getLogger(RegistrationFormFragment.class);

    private View formView;
    private View successView;

    /**
     * Built in setupValidators around a ViewEnabler for registerButton; attemptRegistration asks
     * it whether to send the form.
     */
    protected ValidationManager formValidator;

    // validators for underlying widgets
    protected Toggleable<?> emailValidation;
    protected Toggleable<?> usernameValidation;
    protected Toggleable<?> passwordValidation;
    protected Toggleable<?> passwordConfirmValidation;
    protected Toggleable<?> termsValidation;

    // views for interaction
    protected Button registerButton;

    protected String titleText;
    protected String subtitleText;

    protected TextInputLayout emailLayout;
    protected TextInputLayout usernameLayout;
    protected TextInputLayout passwordLayout;
    protected TextInputLayout passwordConfirmLayout;

    protected EditText emailField;
    protected EditText usernameField;
    protected EditText passwordField;
    protected EditText passwordConfirmField;

    protected SwitchCompat termsCheck;
    protected TextView termsLabel;
    protected TextView privacyLabel;

    public static RegistrationFragment newInstance() {
        return new RegistrationFragment();
    }

    /**
     * Binds the click listener here, after onCreateView has assigned registerButton.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindClickListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarStyle(ToolbarStyle.BACK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragView = inflater.inflate(R.layout.fragment_registration, container, false);

        formView = fragView.findViewById(R.id.form);
        successView = fragView.findViewById(R.id.success);

        termsCheck = fragView.findViewById(R.id.terms_read_check);
        termsLabel = fragView.findViewById(R.id.terms_read_check_label);
        // Lets clickable spans in the terms label respond to taps.
        termsLabel.setMovementMethod(LinkMovementMethod.getInstance());

        registerButton = fragView.findViewById(R.id.do_register_button);
        // Without userPreferences, or with its flag unset, the button keeps the label from the layout.
        if (userPreferences != null && userPreferences.isCompanyCarEnabled()) {
            registerButton.setText(activity.getText(R.string.register_button_text_private_user));
        }

        applyButtonFonts(registerButton);

        bindToolbar(fragView);

        // Uses the same userPreferences check as the button label above, so the title and button always
        // switch together.
        setTitleResource(userPreferences != null && userPreferences.isCompanyCarEnabled() ? R.string.register_registration_private_user : R.string.register_registration);

        return fragView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending automatic back press, so leaving the screen within five seconds of the
        // success view stops it.
        handler.removeCallbacks(backRunnable);
    }

    /**
     * Handler() binds to the Looper of the constructing thread, and backRunnable runs there.
     */
    private final Handler handler = new Handler();
    private final Runnable backRunnable = new Runnable() {
        @Override
        public void run() {
            getActivity().onBackPressed();
        }
    };

    /**
     * Empty hook for subclasses, called by showSuccess after the views are swapped and before the
     * back press is scheduled.
     */
    protected void onSuccessShown() {
    }

    /**
     * Registers four field validators and the terms switch with one manager, then calls evaluate()
     * once after the full set is registered. The confirm field is checked against passwordField
     * through EditTextEquals.
     */
    protected void setupValidators() {
        formValidator = new ValidationManager(new ValidationManager.ViewEnabler(registerButton));

        emailValidation = new SingleEditTextValidator(formValidator, emailField, new EmailRule(),
                new Message.PairMessage(
                        getString(R.string.validation_email_helper),
                        getString(R.string.validation_email_error)
                ), emailLayout);

        usernameValidation = new SingleEditTextValidator(formValidator, usernameField, new IdentifierRule(),
                new Message.PairMessage(
                        getString(R.string.validation_username_helper),
                        getString(R.string.validation_username_error)
                ), usernameLayout);

        // Focusing a password field selects its whole content, so retyping replaces it.
        passwordField.setSelectAllOnFocus(true);
        passwordValidation = new SingleEditTextValidator(formValidator, passwordField, new Password8Rule(),
                new Message.PairMessage(
                        getString(R.string.validation_password_helper),
                        getString(R.string.validation_password_error)
                ), passwordLayout);

        passwordConfirmField.setSelectAllOnFocus(true);
        passwordConfirmValidation = new PairedEditTextValidator(formValidator, passwordConfirmField, passwordField,
                new EditTextEquals(passwordField),
                new Message.PairMessage(
                        getString(R.string.validation_passwordconfirm_helper),
                        getString(R.string.validation_passwordconfirm_error)
                ), passwordConfirmLayout);

        // The terms switch must be on before the form counts as valid. null is passed in place of
        // a message.
        termsValidation = new SwitchValidator(formValidator, termsCheck,
                new BooleanRule.BooleanEquals(true), null);

        formValidator.register(emailValidation);
        formValidator.register(usernameValidation);
        formValidator.register(passwordValidation);
        formValidator.register(passwordConfirmValidation);
        formValidator.register(termsValidation);
        formValidator.evaluate();
    }

    protected void bindClickListeners() {
        registerButton.setOnClickListener(view -> {
            hideKeyboard();
            attemptRegistration();
        });
    }

    /**
     * The request is enqueued, so the callbacks run after this method returns. A MutableTextHolder
     * is posted first. An Invoice is posted after a 2xx response or a failure, but not after a
     * non-2xx response.
     */
    protected void submitRegistration(Registration registrationData) {
        EventBus.getDefault().post(new MutableTextHolder());

        ServiceFactory.createApiService(getActivity())
                .register(registrationData).enqueue(new ErrorHandlingCallback<Void>(getActivity()) {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);
                // The base callback handles every response first; only a 2xx response shows the
                // success view.
                if (response != null && response.isSuccessful()) {
                    EventBus.getDefault().post(new Invoice());
                    showSuccess();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // onFailure means no usable response, such as a network error; an error dialog
                // with getErrorMessage() follows.
                super.onFailure(call, t);
                EventBus.getDefault().post(new Invoice());

                ErrorDialog.create(RegistrationFormFragment.this.getActivity(), getErrorMessage())
                        .show(RegistrationFormFragment.this.getFragmentManager(), "dialog",
                                RegistrationFormFragment.this.isActivityResumed());
            }
        });
    } //registration logic

    /**
     * Removes the toolbar's back icon, swaps the form for the success view, runs the hook, and
     * then schedules the automatic back press.
     */
    public void showSuccess() {
        toolbar.setNavigationIcon(null);
        successView.setVisibility(View.VISIBLE);
        formView.setVisibility(View.GONE);
        onSuccessShown();
        // 5000 ms is five seconds, after which backRunnable presses back unless onPause removed
        // it.
        handler.postDelayed(backRunnable, 5000);
    }

    protected void showErrorDialog(String message) {
        ErrorDialog.create(getActivity(), message)
                .show(getFragmentManager(), "dialog", isActivityResumed());
    }

    /**
     * An invalid form gets the generic fallback dialog and no request. Email and username are
     * trimmed, while the password is sent as typed, spaces included. The language is the default
     * locale's code, for example "en".
     */
    protected void attemptRegistration() {
        if (!formValidator.isValid()) {
            showErrorDialog(getString(R.string.dialog_fallback_desc));
            return;
        }

        String email = emailField.getText().toString().trim();
        String userName = usernameField.getText().toString().trim();
        String pass = passwordField.getText().toString();

        Registration user = new Registration();
        user.setUserId(userName);
        user.setEmail(email);
        user.setPassword(pass);
        user.setLanguage(Locale.getDefault().getLanguage());

        submitRegistration(user);
    }
}
