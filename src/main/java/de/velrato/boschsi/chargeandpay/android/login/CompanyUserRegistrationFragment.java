/*
 * Builds the company-user registration screen. It has a form, a set of validators held by one
 * ValidationManager that wraps the register button, and a success view. onCreateView inflates the
 * layout, adds the links to the terms text and builds the validators. onActivityCreated then
 * attaches the spinner and button listeners. A tap on register hides the keyboard, rechecks the
 * form, copies the field values into a RegistrationCompanyUser and sends it asynchronously. Events
 * are posted on the EventBus before the request, and again after a successful response or a
 * failure. On success the form gives way to the success view, and the screen goes back by itself
 * after five seconds unless the fragment is paused first.
 */
package de.velrato.boschsi.chargeandpay.android.login;

import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.bosch.si.boschapp.R;
import com.google.android.material.textfield.TextInputLayout;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.RegistrationCompanyUser;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpinnerList;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ToolbarStyle;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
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
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.LongRule;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.NotBlankRule;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.Password8Rule;
import de.velrato.boschsi.chargeandpay.android.validation.ui.PairedEditTextValidator;
import de.velrato.boschsi.chargeandpay.android.validation.ui.SingleEditTextValidator;
import de.velrato.boschsi.chargeandpay.android.validation.ui.SpinnerValidator;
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
 * Silences nullness warnings for the unchecked dereferences below, such as getActivity() and view
 * lookups.
 */
@SuppressWarnings("ConstantConditions")
public class CompanyUserRegistrationFragment extends ToolbarFragment {
    private static final Logger LOG = LoggerFactory.getLogger(CompanyUserRegistrationFragment.class);

    /**
     * Only one of these two stays visible after showSuccess, which shows successView and sets
     * formView to GONE so it takes no layout space.
     */
    private View formView;
    private View successView;

    /**
     * Created in setupValidators around a ViewEnabler for registerButton. Every field validator is
     * handed this manager, and its isValid result decides whether attemptRegistration sends
     * anything.
     */
    protected ValidationManager formValidator;

    /**
     * Validators for the form fields, filled in setupValidators; only the ones passed to
     * formValidator.register take part in the form check.
     */
    protected Toggleable<?> firstNameValidation;
    protected Toggleable<?> lastNameValidation;
    protected Toggleable<?> emailValidation;
    protected Toggleable<?> usernameValidation;
    protected Toggleable<?> passwordValidation;
    protected Toggleable<?> passwordConfirmValidation;
    protected Toggleable<?> companyValidation;
    protected Toggleable<?> employeeIdValidation;
    protected Toggleable<?> costCenterValidation;
    protected Toggleable<?> licensePlateValidation;
    protected Toggleable<?> contractNumberValidation;

    protected Toggleable<?> spareValidation;
    protected Toggleable<?> termsValidation;

    // views for interaction
    protected Button registerButton;

    // static UI elements
    protected Spinner companySpinner;

    protected String titleText;
    protected String subtitleText;

    /**
     * Each layout is handed to the matching SingleEditTextValidator together with that field's
     * helper/error message pair.
     */
    protected TextInputLayout emailLayout;
    protected TextInputLayout usernameLayout;
    protected TextInputLayout passwordLayout;
    protected TextInputLayout passwordConfirmLayout;
    protected TextInputLayout employeeIdLayout;
    protected TextInputLayout costCenterLayout;
    protected TextInputLayout contractNumberLayout;
    protected TextInputLayout contractStartLayout;
    protected TextInputLayout contractEndLayout;
    protected TextInputLayout licensePlateLayout;
    protected TextInputLayout firstNameLayout;
    protected TextInputLayout lastNameLayout;

    protected EditText emailField;
    protected EditText usernameField;
    protected EditText passwordField;
    protected EditText passwordConfirmField;
    protected EditText employeeIdField;
    protected EditText costCenterField;
    protected EditText contractNumberField;
    /**
     * attemptRegistration reads the contract start and end values from these fields' tags, not
     * their text, so a tag must be set before a valid form is submitted, or toString() on a null
     * tag throws.
     */
    protected EditText contractStartField;
    protected EditText contractEndField;
    protected EditText licensePlateField;
    protected EditText firstNameField;
    protected EditText lastNameField;

    protected SwitchCompat termsCheck;
    protected TextView termsLabel;
    /**
     * Message view used by the company SpinnerValidator, which has no TextInputLayout; its text is
     * drawn in the color_error colour.
     */
    protected TextView companyError;

    /**
     * Set in setupTermsLinks and read only when a link span is tapped, so the tap opens whatever
     * value the field holds at that moment.
     */
    protected String gtcUrl;
    protected String privacyPolicyUrl;

    protected ImageView reloadCompanyIcon;

    /**
     * Called from both spinner selection callbacks and from a touch-down on the spinner, so the
     * company check reruns whenever the user opens or changes the choice.
     */
    private void refreshCompanyValidation() {
        // The result is ignored; the call is kept only for whatever side effect isValid has in
        // the validator.
        companyValidation.isValid();
    }

    /**
     * attemptRegistration uses this as the gate before any field value is read.
     */
    private boolean isFormValid() {
        return formValidator.isValid();
    }

    /**
     * Runs from onActivityCreated, so the views it uses have already been looked up by
     * onCreateView.
     */
    private void bindListeners() {
        companySpinner.setSelection(Integer.MIN_VALUE, true);
        companySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                refreshCompanyValidation();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                refreshCompanyValidation();
            }
        });

        // The keyboard is hidden first, then attemptRegistration validates and, if the form
        // passes, submits.
        registerButton.setOnClickListener(view -> {
            hideKeyboard();
            attemptRegistration();
        });
    }

    public static CompanyRegistrationFragment newInstance() {
        return new CompanyRegistrationFragment();
    }

    /**
     * The request is enqueued, so this method returns at once and the callbacks arrive later. A
     * MutableTextHolder is posted before the request. An Invoice follows either a 2xx response or
     * a failure, but not a non-2xx response.
     */
    protected void submitRegistration(RegistrationCompanyUser registrationData) {
        EventBus.getDefault().post(new MutableTextHolder());

        ServiceFactory.createApiService(getActivity())
                .registerCompanyCar(registrationData).enqueue(new ErrorHandlingCallback<Void>(getActivity()) {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // The base callback sees every response first; only a 2xx response, as tested by
                // isSuccessful, goes on to the Invoice event and the success view.
                super.onResponse(call, response);
                if (response != null && response.isSuccessful()) {
                    EventBus.getDefault().post(new Invoice());
                    showSuccess();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Retrofit calls onFailure when no usable response exists, for example on a
                // network error or a body that can't be converted. The dialog then shows
                // getErrorMessage().
                super.onFailure(call, t);
                EventBus.getDefault().post(new Invoice());

                ErrorDialog.create(CompanyUserRegistrationFragment.this.getActivity(), getErrorMessage())
                        .show(CompanyUserRegistrationFragment.this.getFragmentManager(), "dialog",
                                CompanyUserRegistrationFragment.this.isActivityResumed());
            }
        });
    } //registration logic

    /**
     * Removes the toolbar's back icon while the success view shows, swaps the views, runs the
     * onSuccessShown hook, and then schedules the automatic back press.
     */
    public void showSuccess() {
        toolbar.setNavigationIcon(null);
        successView.setVisibility(View.VISIBLE);
        formView.setVisibility(View.GONE);
        onSuccessShown();
        // 5000 ms is five seconds. onPause removes this callback, so leaving the screen before
        // then cancels the automatic back.
        handler.postDelayed(backRunnable, 5000);
    }

    protected void showErrorDialog(String message) {
        ErrorDialog.create(getActivity(), message)
                .show(getFragmentManager(), "dialog", isActivityResumed());
    }

    /**
     * An invalid form shows the generic fallback dialog and sends nothing. Otherwise the text
     * fields are trimmed, but the password is sent exactly as typed, so leading or trailing spaces
     * stay part of it.
     */
    protected void attemptRegistration() {
        if (!isFormValid()) {
            showErrorDialog(getString(R.string.dialog_fallback_desc));
            return;
        }

        String firstname = firstNameField.getText().toString().trim();
        String lastname = lastNameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String userName = usernameField.getText().toString().trim();
        String pass = passwordField.getText().toString();
        // The company validator rejects id 0, so a valid form reaches here with a nonzero id. The
        // SpinnerList id is a String parsed with Integer.parseInt, so a non-numeric or
        // out-of-int-range id throws NumberFormatException.
        int companyId = Integer.parseInt(((SpinnerList) companySpinner.getSelectedItem()).getId());
        String costCenterNumber = costCenterField.getText().toString().trim();
        String employeeNumber = employeeIdField.getText().toString().trim();
        String contractStart = contractStartField.getTag().toString().trim();
        String contractEnd = contractEndField.getTag().toString().trim();
        String contractNumber = contractNumberField.getText().toString().trim();
        String vehiclePlate = licensePlateField.getText().toString().trim();

        RegistrationCompanyUser user = new RegistrationCompanyUser();
        user.setFirstName(firstname);
        user.setLastName(lastname);
        user.setEmail(email);
        user.setUserId(userName);
        user.setPassword(pass);
        user.setCompanyId(companyId);
        user.setCostCenter(costCenterNumber);
        user.setEmployeeNumber(employeeNumber);
        user.setContractStart(contractStart);
        user.setContractEnd(contractEnd);
        user.setContractNumber(contractNumber);
        user.setVehiclePlate(vehiclePlate);
        // Sends only the language code of the default locale, for example "de" for Locale.GERMANY,
        // not the country.
        user.setLanguage(Locale.getDefault().getLanguage());

        submitRegistration(user);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are bound here, after onCreateView has returned and set the view fields.
        bindListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarStyle(ToolbarStyle.BACK);
    }

    /**
     * setupTermsLinks needs termsLabel, so it runs after that lookup. setupValidators runs after
     * registerButton is found, because the ValidationManager is built around that button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragView = inflater.inflate(R.layout.fragment_registration_companyuser, container, false);

        formView = fragView.findViewById(R.id.form);
        successView = fragView.findViewById(R.id.success);

        termsCheck = fragView.findViewById(R.id.terms_read_check);

        termsLabel = fragView.findViewById(R.id.terms_read_check_label);

        companyError = fragView.findViewById(R.id.register_company_chose_error);

        reloadCompanyIcon = fragView.findViewById(R.id.register_company_reload_company);

        // Without LinkMovementMethod, the ClickableSpans added by setupTermsLinks would not
        // receive taps.
        termsLabel.setMovementMethod(LinkMovementMethod.getInstance());
        setupTermsLinks();

        registerButton = fragView.findViewById(R.id.do_register_button);
        applyButtonFonts(registerButton);

        bindToolbar(fragView);

        setTitleResource(R.string.register_registration_company_user);
        setupValidators();

        return fragView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels a pending automatic back press so it can't fire while the fragment is paused.
        handler.removeCallbacks(backRunnable);
    }

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, so backRunnable
     * runs on that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable backRunnable = new Runnable() {
        @Override
        public void run() {
            getActivity().onBackPressed();
        }
    };

    /**
     * Empty hook for subclasses; showSuccess calls it after swapping the views and before
     * scheduling the automatic back.
     */
    protected void onSuccessShown() {
    }

    /**
     * Each validator gets formValidator, its widget, a rule and its messages. The register calls
     * below decide which validators count, and evaluate() runs only after all of them are
     * registered, so it sees the full set.
     */
    protected void setupValidators() {
        formValidator = new ValidationManager(new ValidationManager.ViewEnabler(registerButton));

        emailValidation = new SingleEditTextValidator(formValidator, emailField, new EmailRule(),
                new Message.PairMessage(
                        getString(R.string.validation_email_helper),
                        getString(R.string.validation_email_error)
                ), emailLayout);

        firstNameValidation = new SingleEditTextValidator(formValidator, firstNameField, new NotBlankRule(),
                new Message.PairMessage(
                        getString(R.string.validation_namefirst_helper),
                        getString(R.string.validation_namefirst_error)
                ), firstNameLayout);

        lastNameValidation = new SingleEditTextValidator(formValidator, lastNameField, new NotBlankRule(),
                new Message.PairMessage(
                        getString(R.string.validation_namelast_helper),
                        getString(R.string.validation_namelast_error)
                ), lastNameLayout);

        usernameValidation = new SingleEditTextValidator(formValidator, usernameField, new IdentifierRule(),
                new Message.PairMessage(
                        getString(R.string.validation_username_helper),
                        getString(R.string.validation_username_error)
                ), usernameLayout);

        // Focusing a password field selects its whole content, so typing replaces the old value
        // instead of adding to it.
        passwordField.setSelectAllOnFocus(true);
        passwordValidation = new SingleEditTextValidator(formValidator, passwordField, new Password8Rule(),
                new Message.PairMessage(
                        getString(R.string.validation_password_helper),
                        getString(R.string.validation_password_error)
                ), passwordLayout);

        passwordConfirmField.setSelectAllOnFocus(true);
        // passwordField is passed both as the paired view and to EditTextEquals, the rule that
        // compares the confirm text with it.
        passwordConfirmValidation = new PairedEditTextValidator(formValidator, passwordConfirmField, passwordField,
                new EditTextEquals(passwordField),
                new Message.PairMessage(
                        getString(R.string.validation_passwordconfirm_helper),
                        getString(R.string.validation_passwordconfirm_error)
                ), passwordConfirmLayout);

        int errorColor = activity.getResources().getColor(R.color.color_error);
        // Uses a single message, not a helper/error pair, shown in companyError in errorColor.
        companyValidation = new SpinnerValidator.IdSpinnerValidator(formValidator, companySpinner, new LongRule.LongNotEquals(0L), //company id must not be 0
                new Message.SingleMessage(
                        getString(R.string.validation_xfield_mandatory)
                ), companyError, errorColor);

        companySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Rechecks only on ACTION_DOWN, once per touch, rather than on every move or up
                // event.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    refreshCompanyValidation();
                }
                return false; // let to handle normally
            }
        });

        employeeIdValidation = new SingleEditTextValidator(formValidator, employeeIdField, new NotBlankRule(),
                new Message.PairMessage(
                        getString(R.string.validation_employeeid_helper),
                        getString(R.string.validation_xfield_mandatory)
                ), employeeIdLayout);

        costCenterValidation = new SingleEditTextValidator(formValidator, costCenterField, new NotBlankRule(),
                new Message.PairMessage(
                        getString(R.string.validation_costcenter_helper),
                        getString(R.string.validation_xfield_mandatory)
                ), costCenterLayout);

        // created but neither stored nor registered with the form validator
        new SingleEditTextValidator(formValidator, contractNumberField, new NotBlankRule(),
                new Message.PairMessage(
                        getString(R.string.validation_contractnumber_helper),
                        getString(R.string.validation_xfield_mandatory)
                ), contractNumberLayout);

        // Like employee id and cost center, the licence plate only needs to be non-blank, and its
        // error reuses the shared mandatory-field text.
        licensePlateValidation = new SingleEditTextValidator(formValidator, licensePlateField, new NotBlankRule(),
                new Message.PairMessage(
                        getString(R.string.validation_licenseplate_helper),
                        getString(R.string.validation_xfield_mandatory)
                ), licensePlateLayout);

        // The terms switch must be on. null is passed where the other validators take their
        // message.
        termsValidation = new SwitchValidator(formValidator, termsCheck,
                new BooleanRule.BooleanEquals(true), null);

        // Eleven validators are registered here; only these feed isFormValid and the button state.
        formValidator.register(firstNameValidation);
        formValidator.register(lastNameValidation);
        formValidator.register(emailValidation);
        formValidator.register(usernameValidation);
        formValidator.register(passwordValidation);
        formValidator.register(passwordConfirmValidation);
        formValidator.register(companyValidation);
        formValidator.register(employeeIdValidation);
        formValidator.register(costCenterValidation);
        formValidator.register(licensePlateValidation);
        formValidator.register(termsValidation);

        formValidator.evaluate();
    }

    /**
     * Finds each link phrase inside the label's current text and attaches a span that opens the
     * company legal URL looked up under the key "GTC" or "pp". Only the first occurrence of each
     * phrase is linked. If a phrase is absent, indexOf gives -1, and setSpan rejects the negative
     * start with an exception.
     */
    protected void setupTermsLinks() { //applies link to checkbox text
        String termsText = termsLabel.getText().toString();
        SpannableStringBuilder spanned = new SpannableStringBuilder(termsText);

        gtcUrl = AppHelper.getCompanyLegalUrl(activity, "GTC");
        privacyPolicyUrl = AppHelper.getCompanyLegalUrl(activity, "pp");

        String gtcLink = getString(R.string.register_terms_of_use_link);
        String privacyLink = getString(R.string.register_data_privacy_policy_link);

        int startTermsUseIndex = termsText.indexOf(gtcLink);
        int endTermsUseIndex = startTermsUseIndex + gtcLink.length();

        ClickableSpan termsUseLinkSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openUrl(gtcUrl);
            }
        };
        spanned.setSpan(termsUseLinkSpan, startTermsUseIndex, endTermsUseIndex, 0);

        int startPrivacyIndex = termsText.indexOf(privacyLink);
        int endPrivacyIndex = startPrivacyIndex + privacyLink.length();

        ClickableSpan termsPrivacyLinkSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openUrl(privacyPolicyUrl);
            }
        };
        spanned.setSpan(termsPrivacyLinkSpan, startPrivacyIndex, endPrivacyIndex, 0);

        // BufferType.SPANNABLE keeps the ClickableSpans attached to the displayed text.
        termsLabel.setText(spanned, TextView.BufferType.SPANNABLE);
    }
}
