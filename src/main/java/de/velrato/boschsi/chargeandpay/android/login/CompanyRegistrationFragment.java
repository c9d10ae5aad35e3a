/*
 * Runs the company-car registration form. bindToolbar binds the inputs, fills a company spinner
 * from a remote list and wires the click handling. The contract start and end dates come from date
 * pickers: each field shows dd.MM.yyyy text and keeps the picked instant in UTC millis in its tag,
 * and picking a start clears the end and sets the end picker's lower bound. setupValidators adds
 * not-blank checks for both date fields, and cancelling a picker re-runs its check. One loader
 * dialog covers each network call, opened before the request and closed in its callbacks.
 */
package de.velrato.boschsi.chargeandpay.android.login;

import android.app.DatePickerDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bosch.app.lib.widget.BoschLoaderDialog;
import com.bosch.si.boschapp.R;
import com.google.android.material.textfield.TextInputLayout;

import de.velrato.boschsi.chargeandpay.android.dialog.ErrorDialog;
import de.velrato.boschsi.chargeandpay.android.network.ErrorHandlingCallback;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.validation.rules.Message;
import de.velrato.boschsi.chargeandpay.android.validation.rules.predicates.NotBlankRule;
import de.velrato.boschsi.chargeandpay.android.validation.ui.SingleEditTextValidator;
import de.velrato.boschsi.chargeandpay.android.login.adapter.SpinnerListAdapter;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.RegistrationCompanyUser;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpinnerList;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;

public class CompanyRegistrationFragment extends CompanyUserRegistrationFragment implements View.OnClickListener {

    /**
     * Created in bindToolbar, so it is null before that; showProgress checks for null and does
     * nothing until then.
     */
    protected BoschLoaderDialog progressDialog;
    /**
     * Backing list shared with the spinner adapter: index 0 is the placeholder added by
     * initSpinner, and loaded companies are appended after it.
     */
    private List<SpinnerList> spinnerItems = new ArrayList<>();
    private ArrayAdapter<SpinnerList> spinnerAdapter;


    /**
     * Null until a start date is picked; once set, the end picker uses it as its earliest
     * selectable day.
     */
    private Long startDateMillis;
    private SingleEditTextValidator contractStartValidator, contractEndValidator;
    /**
     * Overwritten with today's date each time a picker opens; the listener lambdas below declare
     * parameters with the same names, which shadow these fields.
     */
    private int pickerYear,pickerMonth, pickerDay;
    private TimeZone utcZone = TimeZone.getTimeZone("UTC");
    /**
     * The UTC calendar keeps the current time of day and replaces only year, month and day, so the
     * stored millis are the picked date at the current UTC clock time. The end field's text and
     * tag are then cleared, so an end date chosen for an earlier start cannot outlive a new start.
     */
    private DatePickerDialog.OnDateSetListener contractStartListener = (view, pickerYear, pickerMonth, pickerDay) -> {
        final Calendar contractStartDate = Calendar.getInstance(utcZone);
        contractStartDate.set(pickerYear, pickerMonth, pickerDay);
        contractStartField.setTag(contractStartDate.getTimeInMillis());
        // Formatting in UTC, the same zone the calendar was built in, makes the text show the
        // picked day whatever the device zone is.
        contractStartField.setText(formatDate(new Date(contractStartDate.getTimeInMillis())));
        //mark start date, end date minimum
        startDateMillis = contractStartDate.getTimeInMillis();
        contractEndField.setText("");
        contractEndField.setTag("");
    };
    /**
     * Mirrors the start listener but leaves startDateMillis alone; text and tag are set in the
     * opposite order, which makes no difference here.
     */
    private DatePickerDialog.OnDateSetListener contractEndListener = (view, pickerYear, pickerMonth, pickerDay) -> {
        final Calendar contractEndDate = Calendar.getInstance(utcZone);
        contractEndDate.set(pickerYear, pickerMonth, pickerDay);
        contractEndField.setText(formatDate(new Date(contractEndDate.getTimeInMillis())));
        contractEndField.setTag(contractEndDate.getTimeInMillis());
    };


    /**
     * Fetches the company list asynchronously with the loader shown. The reload icon is left
     * visible when the HTTP status is unsuccessful, the body is null or empty, or the call fails,
     * so the user can retry. Only a non-empty list hides it and fills the spinner.
     */
    private void loadCompanies(){
        showProgress(true, "");
        ServiceFactory.createApiService(activity).getCarCompanies().enqueue(new ErrorHandlingCallback<List<SpinnerList>>(activity) {
            @Override
            public void onResponse(Call<List<SpinnerList>> call, Response<List<SpinnerList>> response) {
                // The base callback's handling runs first, before this fragment touches its views.
                super.onResponse(call, response);
                if ( response.isSuccessful()) {
                    reloadCompanyIcon.setVisibility(View.GONE);
                    List<SpinnerList> companies = response.body();
                    if(companies == null || companies.isEmpty() ){
                        reloadCompanyIcon.setVisibility(View.VISIBLE);
                    } else {
                        // Appends after the placeholder; notifyDataSetChanged makes the spinner
                        // show the new entries.
                        spinnerItems.addAll(companies);
                        spinnerAdapter.notifyDataSetChanged();
                    }
                } else {
                    reloadCompanyIcon.setVisibility(View.VISIBLE);
                }
                showProgress(false, "");
            }

            @Override
            public void onFailure(Call<List<SpinnerList>> call, Throwable throwable) {
                super.onFailure(call, throwable);
                reloadCompanyIcon.setVisibility(View.VISIBLE);
                showProgress(false, "");
                // Transport failures also raise an error dialog, shown through the child fragment
                // manager with the current resumed state.
                ErrorDialog.create(activity, getErrorMessage())
                        .show(getChildFragmentManager(), "dialog", isActivityResumed());
            }
        });
    }

    /**
     * A new formatter is built per call, with the default locale and the UTC zone; picking the 5th
     * of the third month gives text beginning "05.03.".
     */
    private String formatDate(Date date) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            dateFormat.setTimeZone(utcZone);
            return dateFormat.format(date);
    }

    /**
     * Order matters: the placeholder with id "0" goes in before the adapter wraps the list, and
     * companySpinner must already be bound because the adapter is set on it before loading starts.
     */
    private void initSpinner(){

        spinnerItems.add(new SpinnerList("0", getResources().getString(R.string.select_company_cc)));

        spinnerAdapter = new SpinnerListAdapter<SpinnerList>(activity, spinnerItems);
        companySpinner.setAdapter(spinnerAdapter);

        //Load values from service
        loadCompanies();
    }

    /**
     * Hides the icon while the retry runs; loadCompanies shows it again if this attempt also
     * yields nothing.
     */
    private void reloadCompanies(){
        reloadCompanyIcon.setVisibility(View.GONE);
        loadCompanies();
    }

    /**
     * Sends the filled-in user to the registration endpoint. A successful response closes the
     * loader and shows the success state. A transport failure closes it and shows an error dialog
     * through the activity's fragment manager.
     */
    @Override
    protected void submitRegistration(RegistrationCompanyUser user) {
        showProgress(true, "");
        ServiceFactory.createApiService(getActivity()).registerCompanyCar(user).enqueue(new ErrorHandlingCallback<Void>(getActivity()) {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);
                if ( response != null && response.isSuccessful()) {
                    showProgress(false, "");

                    showSuccess();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable throwable) {
                super.onFailure(call, throwable);
                showProgress(false, "");
                ErrorDialog.create(getActivity(), getErrorMessage())
                        .show(getFragmentManager(), "dialog", isActivityResumed());
            }
        });
    }

    /**
     * The message argument is not used. The dialog opens only when showing is requested and it is
     * not already visible. Every other case with a dialog present, including a show request while
     * it is already up, takes the else branch and cancels and dismisses it.
     */
    public void showProgress(boolean show, String message) {
        if (show && progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        } else if ( progressDialog != null ){
            progressDialog.cancel();
            progressDialog.dismiss();
        }
    }

    /**
     * Opens on today's date in the device zone. Cancelling re-runs the end-date validator, so an
     * empty field shows its mandatory error.
     */
    public void showContractEndPicker(){

        final Calendar calendar = Calendar.getInstance();
        pickerYear = calendar.get(Calendar.YEAR);
        pickerMonth = calendar.get(Calendar.MONTH);
        pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, contractEndListener, pickerYear,
                pickerMonth, pickerDay);

        //noinspection ConstantConditions
        datePickerDialog.setOnCancelListener(dialogInterface -> contractEndValidator.isValid());

        // With no start date chosen yet, the end picker has no lower bound.
        if(startDateMillis != null){
            // The picker reads the minimum in the local zone, so the UTC start is moved by the zone's
            // offset to the same day (and time of day) there.
            datePickerDialog.getDatePicker().setMinDate( startDateMillis - TimeZone.getDefault().getOffset(startDateMillis));
        }

        datePickerDialog.show();
    }

    /**
     * Same as the end picker but with no minimum date; its result goes through
     * contractStartListener, which resets the end field.
     */
    public void showContractStartPicker(){
        final Calendar calendar = Calendar.getInstance();
        pickerYear = calendar.get(Calendar.YEAR);
        pickerMonth = calendar.get(Calendar.MONTH);
        pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, contractStartListener, pickerYear,
                pickerMonth, pickerDay);

        //noinspection ConstantConditions
        datePickerDialog.setOnCancelListener(dialogInterface -> contractStartValidator.isValid());

        datePickerDialog.show();
    }

    @Override
    protected void bindToolbar(View view) {
        super.bindToolbar(view);
        // Created before initSpinner runs, because loadCompanies calls showProgress straight away
        // and would find no dialog otherwise.
        progressDialog = new BoschLoaderDialog(activity);

        toolbar.setNavigationIcon(R.drawable.bosch_ic_back_left);

        // Each id may point either at a TextInputLayout or directly at the edit view. For a
        // layout, the layout is kept and its inner EditText becomes the field; otherwise the
        // layout is null and the found view itself is the field. The same pattern repeats for
        // every text input below.
        TextInputLayout emailInputLayout = view.findViewById(R.id.email_input) instanceof TextInputLayout ? view.findViewById(R.id.email_input) : null;
        emailLayout = emailInputLayout;
        emailField = (emailInputLayout != null ? emailInputLayout.getEditText() : view.findViewById(R.id.email_input));

        TextInputLayout employeeIdInputLayout = view.findViewById(R.id.register_company_emp_id) instanceof TextInputLayout ? view.findViewById(R.id.register_company_emp_id) : null;
        employeeIdLayout = employeeIdInputLayout;
        employeeIdField = (employeeIdInputLayout != null ? employeeIdInputLayout.getEditText() : view.findViewById(R.id.register_company_emp_id));

        TextInputLayout costCenterInputLayout = view.findViewById(R.id.register_company_cost_center) instanceof TextInputLayout ? view.findViewById(R.id.register_company_cost_center) : null;
        costCenterLayout = costCenterInputLayout;
        costCenterField = (costCenterInputLayout != null ? costCenterInputLayout.getEditText() : view.findViewById(R.id.register_company_cost_center));

        TextInputLayout contractNumberInputLayout = view.findViewById(R.id.register_company_contract_number) instanceof TextInputLayout ? view.findViewById(R.id.register_company_contract_number) : null;
        contractNumberLayout = contractNumberInputLayout;
        contractNumberField = (contractNumberInputLayout != null ? contractNumberInputLayout.getEditText() : view.findViewById(R.id.register_company_contract_number));

        TextInputLayout firstNameInputLayout = view.findViewById(R.id.company_first_name) instanceof TextInputLayout ? view.findViewById(R.id.company_first_name) : null;
        firstNameLayout = firstNameInputLayout;
        firstNameField = (firstNameInputLayout != null ? firstNameInputLayout.getEditText() : view.findViewById(R.id.company_first_name));

        TextInputLayout lastNameInputLayout = view.findViewById(R.id.company_last_name) instanceof TextInputLayout ? view.findViewById(R.id.company_last_name) : null;
        lastNameLayout = lastNameInputLayout;
        lastNameField = (lastNameInputLayout != null ? lastNameInputLayout.getEditText() : view.findViewById(R.id.company_last_name));

        TextInputLayout licensePlateInputLayout = view.findViewById(R.id.register_company_license_plate) instanceof TextInputLayout ? view.findViewById(R.id.register_company_license_plate) : null;
        licensePlateLayout = licensePlateInputLayout;
        licensePlateField = (licensePlateInputLayout != null ? licensePlateInputLayout.getEditText() : view.findViewById(R.id.register_company_license_plate));

        TextInputLayout usernameInputLayout = view.findViewById(R.id.username_input) instanceof TextInputLayout ? view.findViewById(R.id.username_input) : null;
        usernameLayout = usernameInputLayout;
        usernameField = (usernameInputLayout != null ? usernameInputLayout.getEditText() : view.findViewById(R.id.username_input));

        TextInputLayout passwordInputLayout = view.findViewById(R.id.password_input) instanceof TextInputLayout ? view.findViewById(R.id.password_input) : null;
        passwordLayout = passwordInputLayout;
        passwordField = (passwordInputLayout != null ? passwordInputLayout.getEditText() : view.findViewById(R.id.password_input));

        TextInputLayout passwordConfirmInputLayout = view.findViewById(R.id.password_repeat_input) instanceof TextInputLayout ? view.findViewById(R.id.password_repeat_input) : null;
        passwordConfirmLayout = passwordConfirmInputLayout;
        passwordConfirmField = (passwordConfirmInputLayout != null ? passwordConfirmInputLayout.getEditText() : view.findViewById(R.id.password_repeat_input));


        // The spinner must be bound before initSpinner, which attaches the adapter to it and
        // starts loading.
        companySpinner = view.findViewById(R.id.register_company_chose);
        initSpinner();


        contractStartLayout = view.findViewById(R.id.register_company_contract_start_layout);
        contractStartField = view.findViewById(R.id.register_company_contract_start);

        contractEndLayout = view.findViewById(R.id.register_company_contract_end_layout);
        contractEndField = view.findViewById(R.id.register_company_contract_end);

        // All three clickable views route to this fragment's onClick, which tells them apart by
        // id.
        contractStartField.setOnClickListener(this);
        contractEndField.setOnClickListener(this);
        reloadCompanyIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.register_company_contract_start:
                showContractStartPicker();
                break;

            case R.id.register_company_contract_end:
                showContractEndPicker();
                break;

            case R.id.register_company_reload_company:
                reloadCompanies();
                break;

        }
    }

    /**
     * Both date fields must already be bound by bindToolbar, since the validators wrap
     * contractStartField, contractEndField and their layouts. Both use the same not-blank rule and
     * mandatory message.
     */
    @Override
    protected void setupValidators() {
        super.setupValidators();

        contractStartValidator = new SingleEditTextValidator(formValidator, contractStartField,
                new NotBlankRule(), new Message.SingleMessage(getString(R.string.validation_xfield_mandatory)), contractStartLayout);

        contractEndValidator = new SingleEditTextValidator(formValidator, contractEndField,
                new NotBlankRule(), new Message.SingleMessage(getString(R.string.validation_xfield_mandatory)), contractEndLayout);

        formValidator.register(contractStartValidator);
        formValidator.register(contractEndValidator);

        // Evaluated once after registration so the form's initial validity includes the two empty
        // date fields.
        formValidator.evaluate();
    }

    /**
     * Makes two phrases in the terms label clickable. Each phrase's first occurrence gets a span
     * that opens its legal URL, with the underline turned off, plus a dark-blue colour span over
     * the same range. The label text must contain both phrases: indexOf returns -1 for a missing
     * one, and a negative span start is rejected by SpannableStringBuilder.
     */
    @Override
    protected void setupTermsLinks() {
        String termsText = termsLabel.getText().toString();
        SpannableStringBuilder spannableString =
                new SpannableStringBuilder(termsText);

        // Stored in fields that the click spans read when tapped, so a click opens whatever these
        // hold at that moment.
        gtcUrl = AppHelper.getCompanyLegalUrl(activity, "GTC");
        privacyPolicyUrl = AppHelper.getCompanyLegalUrl(activity, "pp");

        String termsOfUseLink = getString(R.string.register_terms_of_use_link);
        String privacyPolicyLink = getString(R.string.register_data_privacy_policy_link);

        int index = termsText.indexOf(termsOfUseLink);
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        openUrl(gtcUrl);
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint textPaint) {
                                        textPaint.setUnderlineText(false);
                                    }
                                },
                index,
                index + termsOfUseLink.length(), 0);

        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.boschDarkBlue)),
                index, index + termsOfUseLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The same index variable is reused for the second phrase; the first phrase's spans are
        // already set by this point.
        index = termsText.indexOf(privacyPolicyLink);
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        openUrl(privacyPolicyUrl);
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint textPaint) {
                                        textPaint.setUnderlineText(false);
                                    }
                                },
                index,
                index + privacyPolicyLink.length(), 0);

        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.boschDarkBlue)),
                index, index + privacyPolicyLink.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Replaces the label text with the built spans; the spannable buffer type keeps them
        // attached to the view.
        termsLabel.setText(spannableString, TextView.BufferType.SPANNABLE);
    }
}
