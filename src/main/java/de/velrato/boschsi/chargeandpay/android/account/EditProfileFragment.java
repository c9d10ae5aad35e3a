/*
 * An abstract screen for editing a profile. It reads a customer passed as JSON in the arguments,
 * fills the name and address inputs, loads countries and then the languages for the chosen country
 * from the API service, and sends the edited data back with updateCustomer. Choosing a country
 * starts a language request. Choosing a language decides whether the terms and privacy links and
 * their switch are shown: they appear when both choices are valid and differ from the account
 * country and language stored in UserPreferences. Validators registered with one ValidationManager
 * check each field, and results go out as EventBus posts, dialogs and a snackbar.
 */
package de.velrato.boschsi.chargeandpay.android.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.bosch.app.lib.widget.BoschActivityIndicatorInline;
import com.bosch.si.boschapp.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import de.velrato.boschsi.chargeandpay.android.ToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.dialog.ConfirmDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.ErrorDialog;
import de.velrato.boschsi.chargeandpay.android.dialog.MessageDialog;
import de.velrato.boschsi.chargeandpay.android.holder.MutableTextHolder;
import de.velrato.boschsi.chargeandpay.android.holder.NameHolder;
import de.velrato.boschsi.chargeandpay.android.holder.Payment;
import de.velrato.boschsi.chargeandpay.android.view.model.Invoice;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.view.paypal.PayPalHelper;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.AppURL;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Customer;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.PayPalAuthorization;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpinnerList;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.shared.widgets.BoschDropdownCustomList;
import de.velrato.boschsi.chargeandpay.android.validation.rules.Message;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.NotBlankRule;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.BooleanRule;
import de.velrato.boschsi.chargeandpay.android.validation.ui.SingleEditTextValidator;
import de.velrato.boschsi.chargeandpay.android.validation.ui.SpinnerValidator;
import de.velrato.boschsi.chargeandpay.android.validation.ui.SwitchValidator;
import de.velrato.boschsi.chargeandpay.android.validation.ui.Toggleable;
import de.velrato.boschsi.chargeandpay.android.validation.ui.ValidationManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Leaves setupValidation to be called from outside this class. setupValidation needs every bound
 * view, including the layouts and scrollView, to be in place before it runs.
 */
public abstract class EditProfileFragment extends ToolbarFragment {
    /**
     * Created in setupValidation with the save button passed to its ViewEnabler. Every Toggleable
     * below is registered with it.
     */
    protected ValidationManager validatorGroup;
    protected Toggleable<?> firstNameValidator;
    protected Toggleable<?> surnameValidator;
    protected Toggleable<?> streetValidator;
    protected Toggleable<?> houseNumberValidator;
    protected Toggleable<?> postalCodeValidator;
    protected Toggleable<?> cityValidator;
    protected Toggleable<?> countryValidator;
    protected Toggleable<?> languageValidator;
    /**
     * Guards the terms switch. hideLegalSection disables it and updateLegalState enables it, so it
     * only takes part while the legal section is visible.
     */
    protected Toggleable<?> termsValidator;

    protected Button saveButton;
    protected Button editEmailButton;
    protected Button editPasswordButton;
    protected Button paypalButton;
    protected ScrollView scrollView;

    protected TextInputLayout firstNameLayout;
    protected TextInputLayout surnameLayout;
    protected TextInputLayout streetLayout;
    protected TextInputLayout houseNumberLayout;
    protected TextInputLayout postalCodeLayout;
    protected TextInputLayout cityLayout;

    protected EditText firstNameInput;
    protected EditText surnameInput;
    protected EditText streetInput;
    protected EditText houseNumberInput;
    protected EditText postalCodeInput;
    protected EditText cityInput;

    protected BoschDropdownCustomList countryDropdown;
    protected ImageView countryReloadImage;
    protected BoschActivityIndicatorInline countryProgressIndicator;
    protected TextView countryErrorText;
    /**
     * The same list instance is reused throughout. It holds a placeholder with id "" at index 0,
     * followed by the sorted countries. resetCountryItems rebuilds it in place.
     */
    private List<SpinnerList> countryItems = new ArrayList<>();

    protected BoschDropdownCustomList languageDropdown;
    protected ImageView languageReloadImage;
    protected BoschActivityIndicatorInline languageProgressIndicator;
    protected TextView languageErrorText;
    /**
     * Same layout as countryItems: a placeholder with an empty id first, then the sorted languages
     * for the current country.
     */
    private List<SpinnerList> languageItems = new ArrayList<>();
    // The newest language request's callback; answers to earlier requests are dropped.
    private ErrorHandlingCallback<List<SpinnerList>> languageCallback;

    protected LinearLayout legalDocumentLinksLayout;
    protected TextView termsReadLabel;
    protected TextView privacyReadLabel;
    protected SwitchCompat termsReadCheck;
    /**
     * Set by prepareLegalUrls and read only when a link is tapped. A tap therefore opens whatever
     * URL the latest selection produced.
     */
    protected String termsUrl;
    protected String privacyUrl;

    protected UserPreferences preferences;

    /**
     * Null when the fragment has no arguments. Package-private, and shadowed by a local variable
     * in collectCustomer.
     */
    Customer customer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleResource(R.string.edit_profile);

        PayPalHelper.startPayPalService(activity);
        preferences = new UserPreferences(activity);

        final Bundle arguments = getArguments();
        if (arguments != null) {
            customer = new Gson().fromJson(arguments.getString("arg_customer"), Customer.class);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the service before super.onDestroy, mirroring the start in onCreate.
        PayPalHelper.stopPayPalService(activity);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        bindToolbar(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a customer the inputs stay empty.
        if (customer != null) fillFields();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Starts the asynchronous country request before the selection listeners are attached.
        // Programmatic selections made once countries arrive can then reach those listeners.
        super.onActivityCreated(savedInstanceState);
        loadCountries();
        setupListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A result with request code 2 and RESULT_OK carries the PayPal authorization
                // parcelable under this extra key; its getAuthorizationCode() value is the auth code
                // sent to the server below.
                final com.paypal.android.sdk.payments.PayPalAuthorization auth = data.getParcelableExtra("com.paypal.android.sdk.authorization");
                String authCode = auth.getAuthorizationCode();
                // Posted before the request starts. On success a holder.Invoice event is posted
                // and the prepared snackbar is shown.
                EventBus.getDefault().post(new MutableTextHolder());
                final Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content),
                        activity.getResources().getString(R.string.paypal_authenticated), Snackbar.LENGTH_LONG);
                ErrorHandlingCallback<Void> callback = new ErrorHandlingCallback<Void>(activity) {
                    @Override
                    public void onResponse(final Call<Void> call, final Response<Void> response) {
                        super.onResponse(call, response);
                        if (response != null && response.isSuccessful()) {
                            EventBus.getDefault().post(new de.velrato.boschsi.chargeandpay.android.holder.Invoice());
                            snackbar.show();
                        }
                    }

                    @Override
                    public void onFailure(final Call<Void> call, final Throwable t) {
                        super.onFailure(call, t);
                        EventBus.getDefault().post(new de.velrato.boschsi.chargeandpay.android.holder.Invoice());
                        EventBus.getDefault().post(new NameHolder(getErrorMessage()));
                    }
                };
                ServiceFactory.createApiService(activity).updatePayPalAuthorization(new PayPalAuthorization(authCode)).enqueue(callback);
            }
        }
    }

    /**
     * Must run before fillFields and collectCustomer, which read these inputs. Protected so a
     * subclass can bind them differently.
     */
    protected void initNameViews(View view) {
        firstNameInput = view.findViewById(R.id.profile_edit_firstname);
        surnameInput = view.findViewById(R.id.profile_edit_surname);
        streetInput = view.findViewById(R.id.profile_edit_street);
        houseNumberInput = view.findViewById(R.id.profile_edit_houseno);
        postalCodeInput = view.findViewById(R.id.profile_edit_zipcode);
        cityInput = view.findViewById(R.id.profile_edit_city);
    }

    private void initCountryViews(View view) {
        countryReloadImage = view.findViewById(R.id.imageViewReloadEditUserCountry);
        countryProgressIndicator = view.findViewById(R.id.progressbarEditUserCountry);
        countryErrorText = view.findViewById(R.id.edit_profile_spinner_error_country);

        // The placeholder's empty id means "nothing chosen". loadLanguages and collectCustomer
        // skip an item whose id is empty.
        countryItems.add(new SpinnerList("", getResources().getString(R.string.profile_country)));
        countryDropdown = view.findViewById(R.id.dropDownEditUserCountry);
        countryDropdown.setItems(countryItems);
    }

    protected void initLanguageViews(View view) {
        languageReloadImage = view.findViewById(R.id.imageViewReloadEditUserLanguage);
        languageProgressIndicator = view.findViewById(R.id.progressbarEditUserLanguage);
        languageErrorText = view.findViewById(R.id.edit_profile_spinner_error_language);

        languageItems.add(new SpinnerList("", getResources().getString(R.string.txt_language)));
        languageDropdown = view.findViewById(R.id.dropDownEditUserLanguage);
        languageDropdown.setItems(languageItems);
    }

    private void initLegalViews(View view) {
        legalDocumentLinksLayout = view.findViewById(R.id.layoutLegalDocumentLinks);
        termsReadLabel = view.findViewById(R.id.profile_edit_terms_read_check_label);
        // LinkMovementMethod is what passes taps on the label to the ClickableSpans added by
        // linkTermsOfUseText and linkPrivacyPolicyText.
        termsReadLabel.setMovementMethod(LinkMovementMethod.getInstance());
        privacyReadLabel = view.findViewById(R.id.profile_edit_data_privacy_read_label);
        privacyReadLabel.setMovementMethod(LinkMovementMethod.getInstance());
        termsReadCheck = view.findViewById(R.id.profile_edit_terms_read_check);
    }

    /**
     * Fills only the six text inputs. The country and language come from the API lists and are
     * selected in onCountriesLoaded and onLanguagesLoaded.
     */
    protected void fillFields() {
        firstNameInput.setText(customer.getFirstName());
        surnameInput.setText(customer.getSurname());
        streetInput.setText(customer.getStreet());
        houseNumberInput.setText(customer.getStreetNumber());
        postalCodeInput.setText(customer.getPostalCode());
        cityInput.setText(customer.getCity());
    }

    /**
     * Builds a new Customer from the trimmed input texts; for example, an input of "  Main St "
     * becomes "Main St". A country or language code is set only when a real item with a non-empty
     * id is selected, so the placeholder leaves the code unset.
     */
    protected Customer collectCustomer() {
        Customer customer = new Customer();

        customer.setFirstName(firstNameInput.getText().toString().trim());
        customer.setSurname(surnameInput.getText().toString().trim());
        customer.setStreet(streetInput.getText().toString().trim());
        customer.setStreetNumber(houseNumberInput.getText().toString().trim());
        customer.setPostalCode(postalCodeInput.getText().toString().trim());
        customer.setCity(cityInput.getText().toString().trim());

        if ((AppHelper.getSelectedSpinnerItem(countryDropdown) != null)
                && (!TextUtils.isEmpty(AppHelper.getSelectedSpinnerItem(countryDropdown).getId()))) {
            customer.setCountryCode(AppHelper.getSelectedSpinnerItem(countryDropdown).getId().trim());
        }

        if ((AppHelper.getSelectedSpinnerItem(languageDropdown) != null)
                && (!TextUtils.isEmpty(AppHelper.getSelectedSpinnerItem(languageDropdown).getId()))) {
            customer.setLanguageCode(AppHelper.getSelectedSpinnerItem(languageDropdown).getId().trim());
        }

        return customer;
    }

    protected void setupValidation() {
        // The save button is handed to the manager through ViewEnabler. Every validator below is
        // tied to this manager.
        validatorGroup = new ValidationManager(new ValidationManager.ViewEnabler(saveButton));

        firstNameValidator = new SingleEditTextValidator(validatorGroup, firstNameInput,
                new NotBlankRule(),
                new Message.PairMessage(getString(R.string.validation_namefirst_helper),
                                        getString(R.string.validation_namefirst_error)),
                firstNameLayout);

        surnameValidator = new SingleEditTextValidator(validatorGroup, surnameInput,
                new NotBlankRule(),
                new Message.PairMessage(getString(R.string.validation_namelast_helper),
                                        getString(R.string.validation_namelast_error)),
                surnameLayout);

        streetValidator = new SingleEditTextValidator(validatorGroup, streetInput,
                new NotBlankRule(),
                new Message.PairMessage(getString(R.string.validation_addressstreet_helper),
                                        getString(R.string.validation_xfield_mandatory)),
                streetLayout);

        houseNumberValidator = new SingleEditTextValidator(validatorGroup, houseNumberInput,
                new NotBlankRule(),
                new Message.PairMessage(getString(R.string.validation_addresshouseno_helper),
                                        getString(R.string.validation_xfield_mandatory)),
                houseNumberLayout);

        postalCodeValidator = new SingleEditTextValidator(validatorGroup, postalCodeInput,
                new NotBlankRule(),
                new Message.PairMessage(getString(R.string.validation_addresszipcode_helper),
                                        getString(R.string.validation_xfield_mandatory)),
                postalCodeLayout);

        cityValidator = new SingleEditTextValidator(validatorGroup, cityInput,
                new NotBlankRule(),
                new Message.PairMessage(getString(R.string.validation_addresscity_helper),
                                        getString(R.string.validation_xfield_mandatory)),
                cityLayout);

        // The same error color is given to both spinner validators and used by showSpinnerError to
        // tint the spinner.
        int color = activity.getResources().getColor(R.color.color_error);
        countryValidator = new SpinnerValidator.TextSpinnerValidator(validatorGroup, countryDropdown,
                new NotBlankRule(),
                new Message.SingleMessage(getString(R.string.validation_xfield_mandatory)),
                countryErrorText, color);

        languageValidator = new SpinnerValidator.TextSpinnerValidator(validatorGroup, languageDropdown,
                new NotBlankRule(),
                new Message.SingleMessage(getString(R.string.validation_xfield_mandatory)),
                languageErrorText, color);

        // Accepts only a checked switch. Its message is null, unlike the other validators.
        termsValidator = new SwitchValidator(validatorGroup, termsReadCheck,
                new BooleanRule.BooleanEquals(true), null);

        validatorGroup.register(firstNameValidator);
        validatorGroup.register(surnameValidator);
        validatorGroup.register(streetValidator);
        validatorGroup.register(houseNumberValidator);
        validatorGroup.register(postalCodeValidator);
        validatorGroup.register(cityValidator);
        validatorGroup.register(countryValidator);
        validatorGroup.register(languageValidator);
        validatorGroup.register(termsValidator);

        // Runs once after all nine validators are registered, so the first result reflects every
        // field.
        validatorGroup.evaluate();
    }

    protected void setupListeners() {
        // Picking a country revalidates it, then reloads the languages. loadLanguages first resets
        // the language list, so any earlier language choice is lost.
        countryDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // update country
                revalidateCountry();

                loadLanguages();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // update country
                revalidateCountry();
            }
        });

        languageDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // update language
                revalidateLanguage();

                // Every language pick can show or hide the legal section and uncheck the terms
                // switch, because updateLegalState starts by hiding it.
                updateLegalState();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // update language
                revalidateLanguage();
            }
        });

        // A View keeps a single click listener, so this one replaces the listener set in
        // setupSaveButton.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });

        editPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts a view.model.Invoice event, not the holder.Invoice posted elsewhere in
                // this class.
                EventBus.getDefault().post(new Invoice());
            }
        });

        termsReadCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The returned value is unused. The call makes the terms validator recheck the
                // switch each time it flips.
                termsValidator.isValid();
            }
        });
    }

    protected void setupSaveButton() {
        // The button starts visible but disabled.
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setEnabled(false);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (v.getId() == R.id.profile_button_save) {
                    saveProfile();
                }
            }
        });
    }

    /**
     * Reuses one AppURL: the type "GTC" gives termsUrl and the type "pp" gives privacyUrl, with
     * the same company flag, country and language. Both labels are then relinked so taps use the
     * new URLs.
     */
    protected void prepareLegalUrls() {
        final AppURL appURL = new AppURL();
        appURL.setCompanyUser(AppHelper.isCompanyUser(activity));
        appURL.setType("GTC");
        appURL.setUserCountry(AppHelper.getSelectedSpinnerItem(countryDropdown).getId());
        appURL.setUserLanguage(AppHelper.getSelectedSpinnerItem(languageDropdown).getId());
        termsUrl = AppHelper.getLegalUrl(activity, appURL);

        appURL.setType("pp");
        privacyUrl = AppHelper.getLegalUrl(activity, appURL);

        linkPrivacyPolicyText();
        linkTermsOfUseText();

        // Posted so the scroll runs after the current UI work, once the legal section is laid out.
        // fullScroll(FOCUS_DOWN) then moves to the bottom, where the links are.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    protected void saveProfile() {
        // Hides the keyboard and posts a MutableTextHolder before the request starts. Both
        // outcomes below then post a holder.Invoice.
        hideKeyboard();
        EventBus.getDefault().post(new MutableTextHolder());
        ErrorHandlingCallback<Void> callback = new ErrorHandlingCallback<Void>(activity) {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);
                if (null != response && response.isSuccessful()) {
                    EventBus.getDefault().post(new de.velrato.boschsi.chargeandpay.android.holder.Invoice());

                    // On success the first name, country and language are stored.
                    // isSelectionUnchanged later compares the country and language against these
                    // stored values, so the same selection no longer shows the legal section.
                    saveFirstName();
                    saveSelectedCodes();

                    MessageDialog.DialogListener dialogListener = new MessageDialog.DialogListener() {
                        @Override
                        public void onCancel() {
                            // no action
                        }

                        @Override
                        public void onConfirm(String message) {
                            activity.onBackPressed();
                        }
                    };

                    // The dialog is made non-cancelable, so the only way out is confirming, which
                    // calls onBackPressed.
                    ConfirmDialog dialog = MessageDialog.newInstance(activity, dialogListener, activity.getString(R.string.profile_success_msg));
                    dialog.show(getFragmentManager(), "dialog", isActivityResumed());
                    dialog.setCancelable(false);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                super.onFailure(call, t);

                // On failure an ErrorDialog shows the callback's error message, and the screen
                // stays open.
                EventBus.getDefault().post(new de.velrato.boschsi.chargeandpay.android.holder.Invoice());

                ErrorDialog.newInstance(activity, getErrorMessage()).show(
                        getFragmentManager(), "dialog",
                        isActivityResumed());
            }
        };

        // Sends the Customer built fresh by collectCustomer from the current inputs and
        // selections.
        ServiceFactory.createApiService(activity).updateCustomer(collectCustomer()).enqueue(callback);
    }

    private void loadCountries() {
        // The spinner shows while the request runs and the reload image is hidden. Each outcome
        // below hides the spinner and shows the reload image, except a success, which continues in
        // onCountriesLoaded.
        countryProgressIndicator.setVisibility(View.VISIBLE);
        countryReloadImage.setVisibility(View.GONE);
        ServiceFactory.createApiService(activity).getCountries().enqueue(new ErrorHandlingCallback<List<SpinnerList>>(activity) {
            @Override
            public void onResponse(Call<List<SpinnerList>> call, Response<List<SpinnerList>> response) {
                super.onResponse(call, response);
                countryProgressIndicator.setVisibility(View.GONE);

                // A non-successful HTTP response only offers a reload. A transport failure
                // additionally shows the error text under the spinner.
                if (response.isSuccessful()) {
                    countryReloadImage.setVisibility(View.GONE);
                    onCountriesLoaded(response.body());
                } else {
                    countryReloadImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<List<SpinnerList>> call, Throwable t) {
                super.onFailure(call, t);
                countryProgressIndicator.setVisibility(View.GONE);
                countryReloadImage.setVisibility(View.VISIBLE);

                showSpinnerError(countryDropdown, countryErrorText, getErrorMessage());
            }
        });
    }

    private void loadLanguages() {
        // Every call resets the list to its placeholder and clears the pending token before
        // checking the country. When no real country is chosen, the result is an empty language
        // list with no request.
        resetLanguageItems();
        // A request still on its way is for an earlier choice: its answer is dropped.
        languageCallback = null;
        languageProgressIndicator.setVisibility(View.GONE);

        if ((AppHelper.getSelectedSpinnerItem(countryDropdown) == null)
                || (TextUtils.isEmpty(AppHelper.getSelectedSpinnerItem(countryDropdown).getId()))) {
            // no selected country
            return;
        }

        languageReloadImage.setVisibility(View.GONE);
        languageProgressIndicator.setVisibility(View.VISIBLE);

        // The new callback is stored as languageCallback as it is enqueued. For example, if the
        // user picks country A and then B, A's callback no longer equals languageCallback, so A's
        // late answer is ignored and cannot overwrite B's languages.
        ServiceFactory.createApiService(activity)
                .getLanguages(AppHelper.getSelectedSpinnerItem(countryDropdown).getId())
                .enqueue(languageCallback = new ErrorHandlingCallback<List<SpinnerList>>(activity) {
            @Override
            public void onResponse(Call<List<SpinnerList>> call, Response<List<SpinnerList>> response) {
                super.onResponse(call, response);
                if (this != languageCallback) return;
                languageProgressIndicator.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    languageReloadImage.setVisibility(View.GONE);
                    onLanguagesLoaded(response.body());
                } else {
                    languageReloadImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<List<SpinnerList>> call, Throwable t) {
                super.onFailure(call, t);
                if (this != languageCallback) return;
                languageReloadImage.setVisibility(View.VISIBLE);
                languageProgressIndicator.setVisibility(View.GONE);

                showSpinnerError(languageDropdown, languageErrorText, getErrorMessage());
            }
        });
    }

    private void resetCountryItems() {
        // Clears and refills the same list instance, so countryItems and the dropdown stay in
        // step, with the placeholder back at index 0.
        countryItems.clear();
        countryItems.add(new SpinnerList("", getResources().getString(R.string.profile_country)));
        countryDropdown.setItems(countryItems);
    }

    private void resetLanguageItems() {
        languageItems.clear();
        languageItems.add(new SpinnerList("", getResources().getString(R.string.txt_language)));
        languageDropdown.setItems(languageItems);
    }

    private void updateLegalState() {
        // Hiding first unchecks the switch and disables its validator. Every path out of this
        // method starts from a hidden, unchecked state.
        hideLegalSection();
        if (!(countryValidator.isValid() && languageValidator.isValid())) {
            // country or language not selected
            return;
        }

        // For example, if the stored country is DE and the user now picks AT, the selection counts
        // as changed. The links are then built and shown, and the terms switch must be accepted
        // again.
        if (isSelectionUnchanged()) {
            // selection is not changed, render components invisible
            hideLegalSection();
        } else {
            // selection is changed, prepare legal document links and render them visible
            prepareLegalUrls();
            legalDocumentLinksLayout.setVisibility(View.VISIBLE);
            termsValidator.setEnabled(true);
        }
    }

    private void hideLegalSection() {
        // Unchecking here means the terms must be confirmed anew each time the section reappears.
        termsReadCheck.setChecked(false);
        legalDocumentLinksLayout.setVisibility(View.GONE);
        termsValidator.setEnabled(false);
    }

    /**
     * Returns true only when the stored country is non-empty and equals the selected id, and the
     * stored language is non-empty and equals the selected id. TextUtils.equals treats two nulls
     * as equal and a single null as unequal.
     */
    private boolean isSelectionUnchanged() {
        // Get saved country selection
        final String savedCountry = preferences.getAccountCountry();
        final String selectedCountry = countryDropdown != null
                ? AppHelper.getSelectedSpinnerItem(countryDropdown).getId() : null;

        final boolean isCountrySelected = (!TextUtils.isEmpty(savedCountry))
                && (TextUtils.equals(savedCountry, selectedCountry));

        if (!isCountrySelected) {
            return false;
        }

        // Get saved language selection
        final String savedLanguage = preferences.getAccountLanguage();
        final String selectedLanguage = languageDropdown != null
                ? AppHelper.getSelectedSpinnerItem(languageDropdown).getId() : null;

        final boolean isLanguageSelected = (!TextUtils.isEmpty(savedLanguage))
                && (TextUtils.equals(savedLanguage, selectedLanguage));

        return (isCountrySelected && isLanguageSelected);
    }

    private void hideSpinnerError(final Spinner spinner, final TextView textView) {
        if ((textView == null) || (spinner == null)) return;
        // INVISIBLE keeps the text's space in the layout, so the form does not shift when the
        // error comes and goes.
        textView.setVisibility(View.INVISIBLE);
        // Removes the tint that showSpinnerError put on the spinner background.
        spinner.getBackground().clearColorFilter();
    }

    private void showSpinnerError(final Spinner spinner, final TextView textView, String error) {
        if ((spinner == null) || (textView == null)) return;
        textView.setText(error);
        textView.setVisibility(View.VISIBLE);
        // SRC_IN paints the error color over the background's shape, tinting the spinner itself.
        spinner.getBackground().setColorFilter(
                activity.getResources().getColor(R.color.color_error), PorterDuff.Mode.SRC_IN);
    }

    private void saveSelectedCodes() {
        // Only real selections are stored. The placeholder's empty id leaves the stored value
        // unchanged.
        if ((AppHelper.getSelectedSpinnerItem(countryDropdown) != null)
                && (!TextUtils.isEmpty(AppHelper.getSelectedSpinnerItem(countryDropdown).getId()))) {
            preferences.saveAccountCountry(AppHelper.getSelectedSpinnerItem(countryDropdown).getId().trim());
        }

        if ((AppHelper.getSelectedSpinnerItem(languageDropdown) != null)
                && (!TextUtils.isEmpty(AppHelper.getSelectedSpinnerItem(languageDropdown).getId()))) {
            preferences.saveAccountLanguage(AppHelper.getSelectedSpinnerItem(languageDropdown).getId().trim());
        }
    }

    private void onCountriesLoaded(final List<SpinnerList> countries) {
        // A null or empty list is treated as a failed load and offers a reload.
        if ((countries != null) && (!countries.isEmpty())) {
            hideSpinnerError(countryDropdown, countryErrorText);

            resetCountryItems();

            // Names are localized before sorting, so the order follows the names the user sees.
            // compareTo is case-sensitive, so "Zambia" sorts before "austria".
            AppHelper.localizeSpinnerItems(activity, countries, "GTC");

            Collections.sort(countries, (o1, o2) -> o1.getName().compareTo(o2.getName()));
            // The sorted countries are added after the placeholder, which stays at index 0.
            countryItems.addAll(countries);

            countryDropdown.setItems(countryItems);

            final String customerCountry = customer != null ? customer.getCountryCode() : null;
            final String defaultCountry = preferences.getAccountCountry();
            // The stored country is preselected only when AppHelper.isSameNonEmptyValue accepts
            // the customer's code together with the stored code. Otherwise the terms switch is
            // unchecked.
            if (AppHelper.isSameNonEmptyValue(customerCountry, defaultCountry)) {
                final String countryName = AppHelper.getLocalizedSpinnerName(activity, preferences.getAccountCountry(), "GTC");
                if (!TextUtils.isEmpty(countryName)) {
                    SpinnerList spinnerDefaultCountry = new SpinnerList(defaultCountry, countryName);
                    // The index is found through the list's indexOf, using a fresh SpinnerList
                    // built from the stored code and its localized name.
                    countryDropdown.setSelection(countryItems.indexOf(spinnerDefaultCountry));
                }
            } else {
                termsReadCheck.setChecked(false);
            }

            // Languages are loaded here directly as well, for the country that is selected now.
            loadLanguages();
        } else {
            // offer reloading the countries
            countryReloadImage.setVisibility(View.VISIBLE);
        }
    }

    private void onLanguagesLoaded(final List<SpinnerList> languages) {
        if ((languages != null) && (!languages.isEmpty())) {
            hideSpinnerError(languageDropdown, languageErrorText);

            resetLanguageItems();

            // Localized the same way as the countries, then sorted, with the placeholder kept
            // first.
            AppHelper.localizeSpinnerNames(activity, languages);

            Collections.sort(languages, (o1, o2) -> o1.getName().compareTo(o2.getName()));
            languageItems.addAll(languages);

            languageDropdown.setItems(languageItems);

            final String languageName = AppHelper.getLocalizedName(activity, preferences.getAccountLanguage());
            if (!TextUtils.isEmpty(languageName)) {
                SpinnerList spinnerAccountLanguage =
                        new SpinnerList(preferences.getAccountLanguage(), languageName);
                final int languageIndex = languageItems.indexOf(spinnerAccountLanguage);
                // indexOf returns -1 when the stored language is not offered for this country, and
                // then the selection is left unchanged.
                if (languageIndex > -1) {
                    languageDropdown.setSelection(languageIndex);
                }
            }
        } else {
            // offer reloading the languages
            languageReloadImage.setVisibility(View.VISIBLE);
        }
    }

    private void linkPrivacyPolicyText() {
        // Starts from the label's plain text, which drops any earlier spans. Repeated calls from
        // prepareLegalUrls therefore do not stack links.
        final SpannableStringBuilder spannable = new SpannableStringBuilder(privacyReadLabel.getText().toString());
        final String privacyPhrase = getString(R.string.register_profile_data_privacy_policy_link);

        // The span covers the first occurrence of the phrase. For example, with the phrase at
        // position 10 and a length of 14, the range is 10 to 24.
        final int from = privacyReadLabel.getText().toString().indexOf(privacyPhrase);
        final int to = from + privacyPhrase.length();
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl(privacyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Not calling super leaves out the default link color and keeps the underline. The
                // color then comes from the ForegroundColorSpan below.
                ds.setUnderlineText(true);
            }
        }, from, to, 0);

        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.boschDarkBlue)), from, to,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyReadLabel.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    private void linkTermsOfUseText() {
        // Same steps as linkPrivacyPolicyText, with the terms phrase and termsUrl.
        final SpannableStringBuilder spannable = new SpannableStringBuilder(termsReadLabel.getText().toString());
        final String termsPhrase = getString(R.string.profile_terms_of_use_link);

        final int from = termsReadLabel.getText().toString().indexOf(termsPhrase);
        final int to = from + termsPhrase.length();

        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl(termsUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }
        }, from, to, 0);
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.boschDarkBlue)), from, to,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsReadLabel.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Valid country picks skip updateLegalState here. The legal section is then driven by the
     * language listener.
     */
    private void revalidateCountry() {
        // the legal section is only refreshed when the country is not valid
        if (!countryValidator.isValid()) {
            updateLegalState();
        }
    }

    private void revalidateLanguage() {
        // the legal section is only refreshed when the language is not valid
        if (!languageValidator.isValid()) {
            updateLegalState();
        }
    }

    /**
     * Called from onCreateView, before onViewCreated and onActivityCreated. Every later step
     * relies on the views bound here.
     */
    @Override
    protected void bindToolbar(View rootView) {
        super.bindToolbar(rootView);

        scrollView = rootView.findViewById(R.id.scrollViewEditProfile);
        saveButton = rootView.findViewById(R.id.profile_button_save);
        editEmailButton = rootView.findViewById(R.id.profile_button_edit_email);
        editPasswordButton = rootView.findViewById(R.id.profile_button_edit_password);
        paypalButton = rootView.findViewById(R.id.profile_button_paypal);

        applyButtonFonts(saveButton, editEmailButton, editPasswordButton, paypalButton);

        initCountryViews(rootView);
        initLanguageViews(rootView);
        initNameViews(rootView);
        // The legal views are bound after the dropdowns and inputs, and setupSaveButton runs last,
        // once saveButton is bound.
        initLegalViews(rootView);

        setupSaveButton();
    }

    private void saveFirstName() {
        if (firstNameInput != null && !TextUtils.isEmpty(firstNameInput.getText().toString().trim())) {
            // The trimmed first name is stored with saveFirstName and a Payment event is posted;
            // both are skipped for an empty name.
            preferences.saveFirstName(firstNameInput.getText().toString().trim());
            EventBus.getDefault().post(new Payment());
        }
    }

    /**
     * Stores the customer as Gson JSON under "arg_customer", which onCreate reads back, together
     * with the back-button flag.
     */
    public static EditProfileFragment2 newInstance(boolean hasBack, Customer customer) {
        EditProfileFragment2 fragment = new EditProfileFragment2();
        Bundle bundle = new Bundle();
        final Gson gson = new Gson();

        bundle.putBoolean("bundle_has_back_button", hasBack);
        bundle.putString("arg_customer", gson.toJson(customer));

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts a holder.Invoice event on every resume, not only the first.
        EventBus.getDefault().post(new de.velrato.boschsi.chargeandpay.android.holder.Invoice());
    }
}
