/*
 * Robolectric tests of the login screen's side paths: private and company registration, the
 * forgotten-password request, the form's checks, a refusal by the server and language lists
 * arriving out of order. setUp starts the test backend, opens the login screen and holds frames,
 * and after() releases them. The id-based helpers look each view up in the top fragment at call
 * time and pass it to the Screens helpers. Each test checks the UI and then the records in
 * backend.state() to confirm what the app sent.
 */
package de.velrato.boschsi.chargeandpay.android.account;

import static de.velrato.boschsi.chargeandpay.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static de.velrato.boschsi.chargeandpay.android.account.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.NavigationActivity;
import de.velrato.boschsi.chargeandpay.android.login.CompanyRegistrationFragment;
import de.velrato.boschsi.chargeandpay.android.login.ForgotPasswordProgressFragment;
import de.velrato.boschsi.chargeandpay.android.login.LoginFragment2;
import de.velrato.boschsi.chargeandpay.android.login.RegistrationFragment;
import de.velrato.boschsi.chargeandpay.android.login.StartActivity;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpinnerList;
import de.velrato.boschsi.chargeandpay.android.stubs.backend.BackendServer;
import de.velrato.boschsi.chargeandpay.android.stubs.backend.BackendState;
import de.velrato.boschsi.chargeandpay.android.stubs.device.ShadowDeviceAbsSpinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Registering a private user (J2) and a company-car user (J3), a forgotten password (J4), the form's checks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceAbsSpinner.class)
public class RegistrationTest {
    /**
     * Its state() holds the registered users and the password reset requests the tests check.
     */
    private BackendServer backend;
    /**
     * The login screen opened in setUp; every form is shown as its top fragment.
     */
    private StartActivity activity;

    @Before
    public void setUp() {
        backend = startBackend();
        activity = startLoginScreen();
        // Frames are held from the start here, unlike the profile tests, and released in after().
        holdFrames();
    }

    @After
    public void after() {
        tearDown();
        releaseFrames();
    }

    private Fragment top() {
        return currentFragment(activity);
    }

    private View view(int id) {
        // Throws if the top fragment has no view yet; it is looked up again on every call, so it
        // follows navigation.
        return top().getView().findViewById(id);
    }

    private void type(int id, String text) {
        Screens.type(view(id), text);
    }

    private void click(int id) {
        Screens.click(view(id));
    }

    private void check(int id, boolean on) {
        Screens.check(view(id), on);
    }

    private void choose(int spinnerId, String itemId) {
        Screens.choose((Spinner) view(spinnerId), itemId);
    }

    private void pickDate(int fieldId, int year, int month, int day) {
        click(fieldId);
        // The latest dialog is the date picker opened by the click. Months are zero-based as in
        // Calendar, so 0 is January and 11 is December.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short idle lets the chosen date reach the field before the next step.
        idleFor(50);
    }

    /** The private form filled in without a mistake, terms not yet accepted. */
    private void fillPrivateForm(String user) {
        // Opens the private form from the login screen and checks that it is on top before filling
        // it in.
        click(R.id.login_register_button);
        assertTrue(top() instanceof RegistrationFragment);
        choose(R.id.dropDownCountry, "DE");
        choose(R.id.dropDownLanguage, "de");
        type(R.id.email_input, user + "@example.org");
        type(R.id.username_input, user);
        type(R.id.password_input, "Geheim123");
        // The terms are left unchecked so that each test decides when the register button may
        // become enabled.
        type(R.id.password_repeat_input, "Geheim123");
    }

    @Test
    public void privateUserRegistersAndLogsIn() {
        fillPrivateForm("neuling");
        check(R.id.terms_read_check, true);
        click(R.id.do_register_button);
        settle(() -> view(R.id.success).getVisibility() == View.VISIBLE);

        BackendState.User user = backend.state().user("neuling");
        // The stored record is a PRIVATE account with the chosen country and language, and the
        // newsletter consent is false.
        assertEquals("PRIVATE", user.accountType);
        assertEquals("neuling@example.org", user.email);
        assertEquals("DE", user.countryCode);
        assertEquals("de", user.languageCode);
        assertEquals(Boolean.FALSE, user.consents.get("EMAIL_CONTACT"));

        // back on the login screen after 5 s; the new user logs in
        idleFor(5000);
        settle(() -> top() instanceof LoginFragment2 && top().isResumed());
        // The new account's login must request NavigationActivity.
        typeLogin(activity, "neuling", "Geheim123");
        settle(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(NavigationActivity.class.getName(),
                shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void companyCarUserRegisters() {
        click(R.id.login_register_button_company);
        assertTrue(top() instanceof CompanyRegistrationFragment);
        type(R.id.company_first_name, "Fritz");
        type(R.id.company_last_name, "Flott");
        type(R.id.email_input, "fritz@acme-fleet.example");
        type(R.id.username_input, "fritz");
        type(R.id.password_input, "Flotte123");
        type(R.id.password_repeat_input, "Flotte123");
        Spinner companies = (Spinner) view(R.id.register_company_chose);
        // Waits until four companies have loaded; index 2 must correspond to the company id
        // checked after registering.
        settle(() -> companies.getCount() == 4);
        companies.setSelection(2);
        type(R.id.register_company_emp_id, "E-77");
        type(R.id.register_company_cost_center, "CC-9");
        type(R.id.register_company_license_plate, "S-FF 123");
        pickDate(R.id.register_company_contract_start, 2026, 0, 1);
        pickDate(R.id.register_company_contract_end, 2028, 11, 31);
        // The date field shows a two-digit day and month, separated by dots, before the year.
        assertEquals("01.01.2026", ((android.widget.EditText) view(R.id.register_company_contract_start)).getText().toString());
        // With every field filled in, register stays disabled until the terms are accepted.
        assertFalse(view(R.id.do_register_button).isEnabled());
        check(R.id.terms_read_check, true);
        assertTrue(view(R.id.do_register_button).isEnabled());
        click(R.id.do_register_button);
        settle(() -> view(R.id.success).getVisibility() == View.VISIBLE);

        BackendState.User user = backend.state().user("fritz");
        assertEquals("COMPANY_CAR", user.accountType);
        assertEquals(Integer.valueOf(12), user.companyId);
        assertEquals("Fritz", user.firstName);
        assertEquals("S-FF 123", user.vehiclePlate);
        java.util.Calendar start = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
        // The contract start is stored as epoch milliseconds in a string; read in UTC, it must
        // fall on day 1 of the chosen year, and the end must come after it.
        start.setTimeInMillis(Long.parseLong(user.contractStart));
        assertEquals(2026, start.get(java.util.Calendar.YEAR));
        assertEquals(1, start.get(java.util.Calendar.DAY_OF_YEAR));
        assertTrue(Long.parseLong(user.contractEnd) > Long.parseLong(user.contractStart));
    }

    @Test
    public void forgottenPasswordIsReset() {
        click(R.id.login_forgot_password);
        assertTrue(top() instanceof ForgotPasswordProgressFragment);
        // Send is disabled while the field is empty.
        assertFalse(view(R.id.forgotpassword_send).isEnabled());
        type(R.id.forgotpassword_username_or_mail, " anna ");
        click(R.id.forgotpassword_send);
        assertEquals(context().getString(R.string.forgotpassword_feedback_success), dialogMessage());
        // The name was typed with surrounding spaces, and exactly one reset was recorded, under
        // the trimmed name.
        assertEquals(java.util.Collections.singletonList("anna"), backend.state().passwordResets);
        confirmDialog();
        settle(() -> top() instanceof LoginFragment2);
    }

    @Test
    public void formMistakesKeepRegisterDisabled() {
        fillPrivateForm("neuling");
        View register = view(R.id.do_register_button);
        assertFalse("terms not accepted", register.isEnabled());
        check(R.id.terms_read_check, true);
        assertTrue(register.isEnabled());

        // Each mistake disables register and correcting it enables it again, so the check runs on
        // every edit.
        type(R.id.password_repeat_input, "Geheim124");
        assertFalse("confirmation differs", register.isEnabled());
        type(R.id.password_repeat_input, "Geheim123");
        assertTrue(register.isEnabled());

        type(R.id.email_input, "neuling@");
        assertFalse("e-mail without domain", register.isEnabled());
        type(R.id.email_input, "neuling@example.org");
        assertTrue(register.isEnabled());

        type(R.id.password_input, "kurz");
        type(R.id.password_repeat_input, "kurz");
        // A four-letter password disables register even when its confirmation matches, and no user
        // is ever created.
        assertFalse("password shorter than 8", register.isEnabled());
        assertNull(backend.state().user("neuling"));
    }

    @Test
    public void serverRefusalIsShownAndFormStays() {
        // The form is filled in for a user name that already exists, with a new address.
        fillPrivateForm("anna");
        type(R.id.email_input, "anna.neu@example.org");
        check(R.id.terms_read_check, true);
        click(R.id.do_register_button);
        // The server's refusal is shown in a dialog; the form stays visible, and the existing
        // user's address is unchanged.
        assertTrue(dialogMessage().contains("already taken"));
        assertEquals(View.VISIBLE, view(R.id.form).getVisibility());
        assertEquals("anna@example.org", backend.state().user("anna").email);
    }

    /** Selects the item as a tap does; the next frames report the selection. */
    private static void select(Spinner spinner, String itemId) {
        // The loop does not stop at a match, so the last matching position wins; the idle
        // afterwards lets the selection be reported.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((SpinnerList) spinner.getItemAtPosition(i)).getId().equals(itemId)) spinner.setSelection(i);
        }
        idleFor(100);
    }

    @Test
    public void languagesOfACountryLeftWhileTheyLoadAreDropped() {
        click(R.id.login_register_button);
        Spinner country = (Spinner) view(R.id.dropDownCountry);
        Spinner language = (Spinner) view(R.id.dropDownLanguage);
        settle(() -> country.getCount() > 1);
        // Both selections are made while the backend state's lock is held, so the request for the
        // first country is still open when the second country is chosen.
        synchronized (backend.state()) { // the stand-in answers once both countries are chosen
            select(country, "DE");
            select(country, "FR");
        }
        long end = System.currentTimeMillis() + 500;
        // Waits at least 500 ms as well as for the languages, which gives a late answer for the
        // first country time to arrive.
        settle(() -> System.currentTimeMillis() > end && language.getCount() > 1);
        java.util.Set<String> ids = new java.util.HashSet<>();
        for (int i = 0; i < language.getCount(); i++) ids.add(((SpinnerList) language.getItemAtPosition(i)).getId());
        // Only the empty placeholder and the second country's two languages remain; no language of
        // the first country is left.
        assertEquals(3, language.getCount());
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("", "fr", "en")), ids);
    }
}
