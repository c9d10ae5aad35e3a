/*
 * Extends the inherited registration form with mandatory country and language dropdowns and links
 * to the terms and privacy texts. bindToolbar finds the views, seeds each dropdown with a
 * placeholder whose id is empty, starts loading countries and registers validators.
 * bindClickListeners adds the reload buttons and selection listeners. Choosing a country reloads
 * the languages for it. Each selection change revalidates; once both choices are valid and no
 * dropdown error shows, it rebuilds the legal URLs and their clickable spans. On submit, the
 * selected country and language ids go into the registration's opt-in consent.
 */
package de.velrato.boschsi.chargeandpay.android.login;

import android.graphics.PorterDuff;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bosch.app.lib.widget.BoschActivityIndicatorInline;
import com.bosch.app.lib.widget.BoschLoaderDialog;
import com.bosch.si.boschapp.R;
import com.google.android.material.textfield.TextInputLayout;

import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.validation.rules.Message;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.NotBlankRule;
import de.velrato.boschsi.chargeandpay.android.validation.ui.SpinnerValidator;
import de.velrato.boschsi.chargeandpay.android.validation.ui.Toggleable;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.AppURL;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.OptInConsent;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Registration;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpinnerList;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;
import de.velrato.boschsi.chargeandpay.android.shared.util.ConsentType;
import de.velrato.boschsi.chargeandpay.android.shared.widgets.BoschDropdownCustomList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class RegistrationFragment extends RegistrationFormFragment {

    /**
     * One error label shared by both dropdowns, so showing or hiding an error for either affects
     * the same view.
     */
    protected TextView spinnerErrorView;
    private ImageView countryReloadButton;
    private ImageView languageReloadButton;
    protected BoschActivityIndicatorInline countryProgress;
    protected BoschActivityIndicatorInline languageProgress;
    protected BoschDropdownCustomList countryDropdown;
    protected BoschDropdownCustomList languageDropdown;
    protected Toggleable<?> countryValidator;
    protected Toggleable<?> languageValidator;
    /**
     * Built by prepareRegistrationLinks and read when a link is tapped, so a tap opens the URL for
     * the latest valid selection.
     */
    protected String gtcUrl, privacyPolicyUrl;

    /**
     * Each list starts with a placeholder entry with an empty id; loaded items are appended after
     * it, and the same list instance is passed back to its dropdown after every change.
     */
    private List<SpinnerList> countryItems = new ArrayList<>();
    private List<SpinnerList> languageItems = new ArrayList<>();
    // The newest language request's callback; answers to earlier requests are dropped.
    private ErrorHandlingCallback<List<SpinnerList>> languageCallback;

    /**
     * Disables both labels first so they stay disabled while a dropdown is invalid or an error
     * shows. prepareRegistrationLinks runs only after both validators pass, which lets it read
     * both selected items.
     */
    private void updateLegalLabels() {
        termsLabel.setEnabled(false);
        privacyLabel.setEnabled(false);
        if (!countryValidator.isValid() || !languageValidator.isValid() || spinnerErrorView.getVisibility() == View.VISIBLE) return;
        prepareRegistrationLinks();
        termsLabel.setEnabled(true);
        privacyLabel.setEnabled(true);
    }

    @Override
    protected void bindToolbar(View view) {
        super.bindToolbar( view );
        new BoschLoaderDialog( activity );
        toolbar.setNavigationIcon( R.drawable.bosch_ic_back_left );
        privacyLabel = view.findViewById( R.id.register_user_data_privacy_read_label );
        // Lets the ClickableSpan set in setupPrivacyLink receive taps.
        privacyLabel.setMovementMethod(LinkMovementMethod.getInstance());
        // Each input id may be a TextInputLayout, whose inner EditText becomes the field, or the
        // field itself, in which case the layout stays null.
        emailLayout = view.findViewById( R.id.email_input ) instanceof TextInputLayout ? view.findViewById( R.id.email_input ) : null;
        emailField = emailLayout != null ? emailLayout.getEditText() : view.findViewById( R.id.email_input );
        usernameLayout = view.findViewById( R.id.username_input ) instanceof TextInputLayout ? view.findViewById( R.id.username_input ) : null;
        usernameField = usernameLayout != null ? usernameLayout.getEditText() : view.findViewById( R.id.username_input );
        passwordLayout = view.findViewById( R.id.password_input ) instanceof TextInputLayout ? view.findViewById( R.id.password_input ) : null;
        passwordField = passwordLayout != null ? passwordLayout.getEditText() : view.findViewById( R.id.password_input );
        passwordConfirmLayout = view.findViewById( R.id.password_repeat_input ) instanceof TextInputLayout ? view.findViewById( R.id.password_repeat_input ) : null;
        passwordConfirmField = passwordConfirmLayout != null ? passwordConfirmLayout.getEditText() : view.findViewById( R.id.password_repeat_input );
        spinnerErrorView = view.findViewById( R.id.register_user_spinner_error );
        countryReloadButton = view.findViewById( R.id.register_user_reload_country );
        languageReloadButton = view.findViewById( R.id.register_user_reload_language );
        countryProgress = view.findViewById(R.id.progressbarCountry);
        languageProgress = view.findViewById(R.id.progressbarLanguage);
        countryDropdown = view.findViewById( R.id.dropDownCountry );
        languageDropdown = view.findViewById( R.id.dropDownLanguage );
        // The dropdowns are seeded before setupValidators wraps them. initCountryDropdown sends
        // the country request right away, while languages wait for a country selection.
        initCountryDropdown();
        initLanguageDropdown();
        setupValidators();
    }

    @Override
    protected void setupValidators() {
        super.setupValidators();

        // Resolved once and passed to both validators as the error tint.
        int spinnerErrorColor = activity.getResources().getColor( R.color.color_error );

        countryValidator = new SpinnerValidator.TextSpinnerValidator(formValidator, countryDropdown, new NotBlankRule(), new Message.SingleMessage(getString( R.string.validation_xfield_mandatory )), spinnerErrorView, spinnerErrorColor );
        languageValidator = new SpinnerValidator.TextSpinnerValidator(formValidator, languageDropdown, new NotBlankRule(), new Message.SingleMessage(getString( R.string.validation_xfield_mandatory )), spinnerErrorView, spinnerErrorColor );

        formValidator.register(countryValidator);
        formValidator.register(languageValidator);

        // Evaluates the whole form once so its initial state includes the two still unselected
        // dropdowns.
        formValidator.evaluate();

    }

    @Override
    protected void bindClickListeners() {
        // Besides the reload buttons, this installs the country and language selection listeners,
        // before the superclass's click bindings.
        bindReloadButtons();
        super.bindClickListeners();
    }

    private void loadCountries() {
        // Resets the list to the placeholder so a reload never duplicates entries.
        resetCountryItems();
        countryReloadButton.setVisibility( View.GONE );
        // The progress indicator shows for the request's duration; both callbacks hide it again.
        countryProgress.setVisibility( View.VISIBLE );
        ServiceFactory.createApiService(activity).getCountries().enqueue(new ErrorHandlingCallback<List<SpinnerList>>( activity ) {

            @Override
            public void onResponse(Call<List<SpinnerList>> call, Response<List<SpinnerList>> response) {
                super.onResponse(call, response);
                countryProgress.setVisibility( View.GONE );
                // A successful response with a null or empty body still ends with the reload
                // button shown, via onCountriesLoaded.
                if (response.isSuccessful()) {
                    countryReloadButton.setVisibility( View.GONE );
                    onCountriesLoaded( response.body() );
                } else {
                    countryReloadButton.setVisibility( View.VISIBLE );
                }
            }

            @Override
            public void onFailure(Call<List<SpinnerList>> call, Throwable t) {
                super.onFailure(call, t);
                countryReloadButton.setVisibility( View.VISIBLE );
                countryProgress.setVisibility( View.GONE );
                showSpinnerError( countryDropdown, getErrorMessage() );
            }
        });
    }

    private void loadLanguages() {
        resetLanguageItems();
        // A request still on its way is for an earlier country: its answer is dropped.
        languageCallback = null;
        // Hidden before the early return so no indicator is left running when no country is
        // chosen.
        languageProgress.setVisibility( View.GONE );
        // The placeholder has an empty id, so selecting it, or having nothing selected, clears the
        // language list without sending a request.
        if (AppHelper.getSelectedSpinnerItem(countryDropdown) == null || TextUtils.isEmpty(AppHelper.getSelectedSpinnerItem(countryDropdown).getId()))
            return;

        languageReloadButton.setVisibility( View.GONE );
        languageProgress.setVisibility( View.VISIBLE );
        String countryId = AppHelper.getSelectedSpinnerItem(countryDropdown).getId();
        // The assignment is evaluated before enqueue, so the callback is already stored in
        // languageCallback when any answer arrives and the identity checks below can match it.
        ServiceFactory.createApiService(activity).getLanguages(countryId).enqueue(languageCallback = new ErrorHandlingCallback<List<SpinnerList>>( activity ) {

            @Override
            public void onResponse(Call<List<SpinnerList>> call, Response<List<SpinnerList>> response) {
                super.onResponse(call, response);
                // Example: country A and then country B is picked. A's answer arrives with this !=
                // languageCallback and is ignored, so it cannot overwrite B's languages or hide
                // B's progress indicator.
                if (this != languageCallback) return;
                languageProgress.setVisibility( View.GONE );
                if (response.isSuccessful())
                {
                    languageReloadButton.setVisibility( View.GONE );
                    onLanguagesLoaded( response.body() );
                }
                else
                {
                    languageReloadButton.setVisibility( View.VISIBLE );
                }
            }

            @Override
            public void onFailure(Call<List<SpinnerList>> call, Throwable t) {
                super.onFailure(call, t);
                if (this != languageCallback) return;
                languageReloadButton.setVisibility( View.VISIBLE );
                languageProgress.setVisibility( View.GONE );
                // The error text goes to the shared label and the language dropdown is tinted.
                showSpinnerError( languageDropdown, getErrorMessage() );
            }
        });

    }

    private void initCountryDropdown() {
        // Placeholder with an empty id; it stays at index 0 because loaded countries are appended
        // after it.
        countryItems.add(new SpinnerList("", getResources().getString(R.string.profile_country)));
        countryDropdown.setItems(countryItems);
        loadCountries();
    }

    private void setupCountryListener() {
        countryDropdown.setSelection( Integer.MIN_VALUE, true );
        countryDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position,
                                       long id)
            {
                // A country change always reloads languages, which first clears the old language
                // list.
                onCountrySelectionChanged();
                loadLanguages();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // Only revalidates; the language list is left as it is.
                onCountrySelectionChanged();
            }
        });
    }

    private void setupPrivacyLink() {

        // Reads the label's plain text, dropping spans from an earlier call, so repeated calls
        // after each selection change rebuild one link instead of stacking them.
        String privacyTextWithLink = privacyLabel.getText().toString();
        SpannableStringBuilder privacyLink = new SpannableStringBuilder(privacyTextWithLink);

        String privacyLinkText = getString( R.string.register_profile_data_privacy_policy_link);
        int privacyLinkStartIndex = privacyTextWithLink.indexOf(privacyLinkText);
        int privacyLinkEndIndex = privacyLinkStartIndex + privacyLinkText.length();
        // updateDrawState does not call super, so this span only underlines; the
        // ForegroundColorSpan below supplies the color.
        privacyLink.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                openUrl(privacyPolicyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }

        }, privacyLinkStartIndex, privacyLinkEndIndex, 0);

        privacyLink.setSpan(new ForegroundColorSpan(
                        getResources().getColor( R.color.boschDarkBlue)), privacyLinkStartIndex,
                privacyLinkEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyLabel.setText(privacyLink, TextView.BufferType.SPANNABLE);

    }

    private void initLanguageDropdown() {
        // Holds only the placeholder until a country is chosen and loadLanguages fills it.
        languageItems.add(new SpinnerList("", getResources().getString(R.string.txt_language)));
        languageDropdown.setItems(languageItems);
    }

    private void setupLanguageListener() {

        languageDropdown.setSelection( Integer.MIN_VALUE, true );
        languageDropdown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v,
                                       int position, long id) {
                // A language change only revalidates; it sends no request.
                onLanguageSelectionChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                onLanguageSelectionChanged();
            }
        });
    }

    private void bindReloadButtons() {
        // A reload tap reruns the full load, including the reset to the placeholder list.
        countryReloadButton.setOnClickListener(v -> loadCountries());
        languageReloadButton.setOnClickListener(v -> loadLanguages());
        setupCountryListener();
        setupLanguageListener();
    }

    private void setupTermsLink() {
        // Same scheme as setupPrivacyLink: the terms label must contain the link string, and the
        // span opens gtcUrl as read at tap time.
        String termsTextwithLink = termsLabel.getText().toString();
        SpannableStringBuilder termsLink = new SpannableStringBuilder(termsTextwithLink);
        String linkText = getString( R.string.register_terms_of_use_link );
        int linkStartIndex = termsTextwithLink.indexOf(linkText);
        int linkEndIndex = linkStartIndex + linkText.length();

        termsLink.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                openUrl(gtcUrl );
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(true);
            }

        }, linkStartIndex, linkEndIndex, 0);

        termsLink.setSpan(new ForegroundColorSpan(
                        getResources().getColor( R.color.boschDarkBlue )), linkStartIndex,
                linkEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsLabel.setText(termsLink, TextView.BufferType.SPANNABLE);
    }

    private void resetCountryItems() {
        // Clears the same list instance the dropdown holds, then restores the placeholder before
        // passing the list back.
        countryItems.clear();
        countryItems.add(new SpinnerList("", getResources().getString(R.string.profile_country)));
        countryDropdown.setItems(countryItems);
    }

    private void resetLanguageItems() {
        languageItems.clear();
        languageItems.add(new SpinnerList("", getResources().getString(R.string.txt_language)));
        languageDropdown.setItems(languageItems);
    }

    private void hideSpinnerError( final Spinner spinner )
    {
        if (spinnerErrorView == null || spinner == null) return;
        // INVISIBLE rather than GONE keeps the label's space, so the form does not shift as errors
        // come and go.
        spinnerErrorView.setVisibility( View.INVISIBLE );
        // Removes the tint that showSpinnerError put on the dropdown background.
        spinner.getBackground().clearColorFilter();
    }

    private void showSpinnerError( final Spinner spinner, String message )
    {
        if (spinnerErrorView == null || spinner == null) return;

        spinnerErrorView.setText( message );
        spinnerErrorView.setVisibility( View.VISIBLE );
        // SRC_IN replaces the background's colors with the error color while keeping its shape.
        spinner.getBackground().setColorFilter( activity.getResources().getColor( R.color.color_error ), PorterDuff.Mode.SRC_IN);
    }

    private void onCountriesLoaded(List<SpinnerList> countries)
    {
        // The list was reset to the placeholder before the request, so a null or empty body leaves
        // only the placeholder plus a visible reload button.
        if (countries == null || countries.isEmpty())
        {
            countryReloadButton.setVisibility( View.VISIBLE );
            return;
        }

        // This clears the shared error label even when the error came from the language dropdown.
        hideSpinnerError( countryDropdown );
        AppHelper.localizeSpinnerItems( activity, countries, "GTC" );
        // Sorted after localizing so the order follows the shown names. String.compareTo is
        // case-sensitive and compares character codes, so "Österreich" sorts after "Zypern".
        // Sorting before appending keeps the placeholder first.
        Collections.sort(countries, new Comparator<SpinnerList>()
        {

            @Override
            public int compare(SpinnerList o1, SpinnerList o2)
            {
                return o1.getName().compareTo(o2.getName());
            }
        });

        countryItems.addAll(countries);
        countryDropdown.setItems(countryItems);
    }

    private void onLanguagesLoaded(List<SpinnerList> languages)
    {
        if (languages == null || languages.isEmpty())
        {
            languageReloadButton.setVisibility( View.VISIBLE );
            return;
        }

        hideSpinnerError( languageDropdown );
        AppHelper.localizeSpinnerNames(activity, languages);
        // Same ordering rule as for countries: localized names compared by character code,
        // appended after the placeholder.
        Collections.sort(languages, (o1, o2)-> o1.getName().compareTo(o2.getName()));
        languageItems.addAll(languages);
        languageDropdown.setItems(languageItems);
    }

    private void onCountrySelectionChanged() {
        // The result is discarded; only updateLegalLabels affects the UI.
        countryValidator.isValid();
        updateLegalLabels();
    }

    private void onLanguageSelectionChanged() {
        languageValidator.isValid();
        updateLegalLabels();
    }

    protected void prepareRegistrationLinks() {
        // One AppURL is reused: the terms URL is read with type "GTC", then the type is switched
        // to "pp" for the privacy URL, so the two getLegalUrl calls must keep this order.
        AppURL appURL = new AppURL();
        appURL.setCompanyUser( AppHelper.isCompanyUser( activity ) );
        appURL.setType( "GTC" );
        // Both selected items are read without null checks, which relies on updateLegalLabels
        // calling this only once both validators pass.
        appURL.setUserCountry( AppHelper.getSelectedSpinnerItem( countryDropdown ).getId() );
        appURL.setUserLanguage( AppHelper.getSelectedSpinnerItem(languageDropdown).getId() );
        gtcUrl = AppHelper.getLegalUrl( activity, appURL );
        appURL.setType( "pp" );
        privacyPolicyUrl = AppHelper.getLegalUrl( activity, appURL );
        // Rebuilding the spans here lets the links pick up labels whose text was reset, while taps
        // read the fresh URLs.
        setupPrivacyLink();
        setupTermsLink();
    }

    @Override
    protected void submitRegistration( Registration registration ) {

        // Reads both selected items without null checks, so both dropdowns need a selection when
        // this runs; the superclass then sends the registration with this consent attached.
        registration.setOptInConsent(
                new OptInConsent(
                        false,
                        ConsentType.EMAIL_CONTACT.name(),
                        AppHelper.getSelectedSpinnerItem( countryDropdown ).getId(),
                        AppHelper.getSelectedSpinnerItem( languageDropdown ).getId()
                )
        );

        super.submitRegistration( registration);
    }

}
