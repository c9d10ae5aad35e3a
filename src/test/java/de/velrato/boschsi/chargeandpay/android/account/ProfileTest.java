/*
 * Robolectric tests of the account screens: the profile view for private and company users, the
 * profile, e-mail, password and newsletter editors, and the help guide reset. Most tests log in
 * against the test backend, pass the consent gate and open the profile from the drawer. They then
 * drive views through the Screens helpers and check both the shown texts and the user record kept
 * in backend.state(). The helpers top, view and shown read the activity field, so they only work
 * once openProfile or a test has assigned it. Frames held after login are released in after().
 */
package de.velrato.boschsi.chargeandpay.android.account;

import static de.velrato.boschsi.chargeandpay.android.AppTestSupport.*;
import static de.velrato.boschsi.chargeandpay.android.account.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.NavigationActivity;
import de.velrato.boschsi.chargeandpay.android.filter.MapFragment2;
import de.velrato.boschsi.chargeandpay.android.login.LoginFragment2;
import de.velrato.boschsi.chargeandpay.android.login.StartActivity;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpinnerList;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.stubs.backend.BackendServer;
import de.velrato.boschsi.chargeandpay.android.stubs.backend.BackendState;
import de.velrato.boschsi.chargeandpay.android.stubs.device.ShadowDeviceAbsSpinner;
import de.velrato.boschsi.chargeandpay.android.stubs.maps.MapRendererStandIn;

import me.toptas.fancyshowcase.FancyShowCaseView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The profile (J22), editing it (J23), changing the e-mail (J24) and the password (J25), the newsletter (J26), the help guide reset (J28). */
@RunWith(RobolectricTestRunner.class)
// card.io's classes carry no stack map frames; instrumenting them lets Robolectric write the frames the
// JVM's verifier asks for (the profile editor starts PayPal's service, whose configuration loads CardIOActivity).
@Config(shadows = {ShadowDeviceAbsSpinner.class, MapRendererStandIn.ShadowFusedLocationProviderClient.class},
        instrumentedPackages = "io.card.payment")
public class ProfileTest {
    // Assigned in setUp; user() reads the records the app's requests changed on this server.
    private BackendServer backend;
    // Null until openProfile or a test logs in; top(), view(), shown() and tutorial() all
    // dereference it.
    private NavigationActivity activity;

    @Before
    public void setUp() {
        backend = startBackend();
        MapRendererStandIn.install(context());
    }

    @After
    public void after() {
        tearDown();
        // Releases the frames that openProfile or a test held with holdFrames, after the shared
        // cleanup has run.
        releaseFrames();
    }

    private Fragment top() {
        // Read again on every call, so after a navigation the new top fragment is returned.
        return currentFragment(activity);
    }

    private View view(int id) {
        // Searches only the top fragment's view and throws if that fragment has no view yet, which
        // is why the settle conditions check getView() != null first.
        return top().getView().findViewById(id);
    }

    private String shown(int id) {
        // Assumes the view with this id is a TextView; any other view type fails with a
        // ClassCastException.
        return ((TextView) view(id)).getText().toString();
    }

    /** Logs in, passes the consent gate and opens "profile" from the drawer; waits for the loaded data. */
    private void openProfile(String user) {
        activity = login(user, "Secret123");
        passConsentGate(activity);
        // Frames are held only after the consent gate is passed, just before the drawer click.
        holdFrames();
        clickDrawerEntry(activity, context().getString(R.string.menu_profile));
        // Waits until the profile screen has a view and its user name label shows the logged-in
        // user, which means the customer data has loaded and the label is not an empty
        // placeholder.
        settle(() -> top() instanceof ProfileDetailsFragment && top().getView() != null
                && user.equals(shown(R.id.profileUserName)));
    }

    /** The tutorial overlay over the activity's content, or null. */
    private FancyShowCaseView tutorial() {
        // Scans only the direct children of the content view and returns the first tutorial
        // overlay it finds.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof FancyShowCaseView) {
                return (FancyShowCaseView) content.getChildAt(i);
            }
        }
        return null;
    }

    private BackendState.User user(String id) {
        // The backend's stored record for this user id; its fields show what the app sent.
        return backend.state().user(id);
    }

    @Test
    public void privateProfileShowsTheStoredCustomer() {
        openProfile("anna");
        assertEquals("anna@example.org", shown(R.id.profileChangeEmail));
        assertEquals("Anna Berger", shown(R.id.profileFullName));
        assertTrue(shown(R.id.profileFullAddress), shown(R.id.profileFullAddress).startsWith("Rosenweg 12\n10115 Berlin"));
        // A complete private profile keeps the incomplete-profile warning hidden.
        assertEquals(View.GONE, view(R.id.warningMessageIncompleteProfileInformation).getVisibility());
        // the first name is kept for the drawer's greeting
        assertEquals("Anna", new UserPreferences(context()).getFirstName());
        // The first name kept in preferences also drives the drawer header's greeting, which is
        // "Hi " followed by that name.
        assertEquals("Hi Anna", ((TextView) activity.findViewById(R.id.headerFullName)).getText().toString());
    }

    @Test
    public void companyProfileShowsTheCompanyCarData() {
        openProfile("conny");
        assertEquals("conny@acme-fleet.example", shown(R.id.profileChangeEmail));
        assertEquals("Conny Kraft", shown(R.id.profileFullName));
        String details = shown(R.id.profileFullAddress);
        // The company details are one newline-joined text; only its first four lines and its last
        // line (the plate) are checked, so the order of the lines matters.
        assertTrue(details, details.startsWith("Acme Fleet GmbH\nE-1001\nCC-4711\nLC-2023-17\n"));
        assertTrue(details, details.endsWith("\nS-AF 1234"));
        // company users cannot open the editors
        view(R.id.profileChangeEmail).performClick();
        idleFor(500);
        assertTrue(top() instanceof ProfileDetailsFragment);
    }

    /** J28: the map's tutorial shows on the first login, once, until the user's tap on the profile switch resets it. */
    @Test
    public void mapTutorialShowsOnceUntilTheUsersTapResetsTheHelpGuide() {
        activity = login("anna", "Secret123");
        passConsentGate(activity);
        holdFrames();
        // On the first login after the consent gate the map shows its tutorial, and the first
        // overlay's first text is the POI title.
        settle(() -> tutorial() != null);
        assertEquals(context().getString(R.string.title_poi), texts(tutorial()).get(0));
        int overlays = 0;
        // Each tap closes one overlay and idling lets the next one appear; the loop counts taps
        // until none is left.
        while (tutorial() != null) {
            tutorial().performClick();
            idle();
            overlays++;
        }
        assertEquals(3, overlays); // my location, search, loading bar (the filter sits in the overflow menu)
        // Once the last overlay is closed, the stored key set holds only "sw_map", marking the map
        // tutorial as seen, so reopening the map shows no overlay.
        assertEquals(java.util.Collections.singleton("sw_map"), new UserPreferences(context()).getKeySwStatus());
        clickDrawerEntry(activity, context().getString(R.string.menu_map));
        settle(() -> top() instanceof MapFragment2 && top().getView() != null);
        idle();
        assertNull(tutorial());

        clickDrawerEntry(activity, context().getString(R.string.menu_profile));
        settle(() -> top() instanceof ProfileDetailsFragment && top().getView() != null);
        CompoundButton reset = (CompoundButton) view(R.id.profileResetHelpGuideSwitch);
        // Setting the switch from code must not reset anything; only a click made while the switch
        // is pressed counts as a user's tap.
        reset.setChecked(true); // set in code: nothing is reset
        assertTrue(new UserPreferences(context()).getKeySwStatus().contains("sw_map"));
        reset.setChecked(false);
        reset.setPressed(true); // a finger's tap
        // The switch was unchecked just before, so performClick toggles it to checked while
        // pressed, and that empties the stored key set.
        reset.performClick();
        reset.setPressed(false);
        assertTrue(new UserPreferences(context()).getKeySwStatus().isEmpty());
        clickDrawerEntry(activity, context().getString(R.string.menu_map));
        // With the key set empty, opening the map shows the tutorial again.
        settle(() -> top() instanceof MapFragment2 && tutorial() != null);
    }

    @Test
    public void editedProfileIsSavedAndShown() {
        openProfile("anna");
        view(R.id.profileFullName).performClick();
        settle(() -> top() instanceof EditProfileFragment2 && top().getView() != null);
        assertEquals("Anna", text(view(R.id.profile_edit_firstname)));
        Spinner language = (Spinner) view(R.id.dropDownEditUserLanguage);
        // the stored country and language are preselected; unchanged, no terms are asked for
        settle(() -> "de".equals(((SpinnerList) language.getSelectedItem()).getId()));
        assertEquals(View.GONE, view(R.id.layoutLegalDocumentLinks).getVisibility());
        type(view(R.id.profile_edit_city), "Esslingen");
        type(view(R.id.profile_edit_zipcode), "73728");
        // Changing only the city and postcode keeps save enabled, because no new terms are needed.
        assertTrue(view(R.id.profile_button_save).isEnabled());

        // another language: the terms must be accepted again
        choose(language, "en");
        // Choosing another language shows the legal links and disables save until the terms box is
        // checked.
        assertEquals(View.VISIBLE, view(R.id.layoutLegalDocumentLinks).getVisibility());
        assertFalse(view(R.id.profile_button_save).isEnabled());
        check(view(R.id.profile_edit_terms_read_check), true);
        assertTrue(view(R.id.profile_button_save).isEnabled());
        click(view(R.id.profile_button_save));
        assertEquals(context().getString(R.string.profile_success_msg), dialogMessage());
        // The backend keeps the country unchanged and stores the new city and language; the
        // account language in preferences follows the same change.
        assertEquals("Esslingen", user("anna").city);
        assertEquals("DE", user("anna").countryCode);
        assertEquals("en", user("anna").languageCode);
        assertEquals("en", new UserPreferences(context()).getAccountLanguage());

        confirmDialog();
        // After the dialog is confirmed, the profile's address block keeps its first line and
        // shows the new postcode and city on its second line.
        settle(() -> top() instanceof ProfileDetailsFragment
                && shown(R.id.profileFullAddress).startsWith("Rosenweg 12\n73728 Esslingen"));
    }

    @Test
    public void emailIsChangedOnlyWithAMatchingConfirmation() {
        openProfile("anna");
        click(view(R.id.profileChangeEmail));
        settle(() -> top() instanceof ChangeEmailFragment && top().getView() != null);
        // The editor opens with the current address filled in as the old address.
        assertEquals("anna@example.org", text(view(R.id.changemail_old_mail)));
        View send = view(R.id.changemail_send);
        type(view(R.id.changemail_new_mail), "anna@example.org");
        type(view(R.id.changemail_new_mail_repetition), "anna@example.org");
        // A new address equal to the old one keeps send disabled, even when the confirmation
        // matches.
        assertFalse("same as the old address", send.isEnabled());

        type(view(R.id.changemail_new_mail), "anna.berger@example.org");
        type(view(R.id.changemail_new_mail_repetition), "anna.berger@example.com");
        // A confirmation that differs from the new address also keeps send disabled.
        assertFalse("confirmation differs", send.isEnabled());

        type(view(R.id.changemail_new_mail_repetition), "anna.berger@example.org");
        click(send);
        assertEquals(context().getString(R.string.changemail_address_success), dialogMessage());
        // Once the two match, the backend stores the new address, and the profile shows it after
        // the dialog.
        assertEquals("anna.berger@example.org", user("anna").email);
        confirmDialog();
        settle(() -> top() instanceof ProfileDetailsFragment
                && "anna.berger@example.org".equals(shown(R.id.profileChangeEmail)));
    }

    @Test
    public void changedPasswordLogsIn() {
        openProfile("anna");
        click(view(R.id.profileChangePassword));
        settle(() -> top() instanceof ChangePasswordFragment && top().getView() != null);
        type(view(R.id.changepassword_old_password), "Secret123");
        type(view(R.id.changepassword_new_password), "Geheimnis9");
        type(view(R.id.changepassword_new_password_repetition), "Geheimnis9");
        click(view(R.id.changepassword_send));
        assertEquals(context().getString(R.string.changepassword_feedback_success), dialogMessage());
        // The new password is stored both on the server and in the user preferences.
        assertEquals("Geheimnis9", user("anna").password);
        assertEquals("Geheimnis9", new UserPreferences(context()).getPassword());
        confirmDialog();
        settle(() -> top() instanceof ProfileDetailsFragment);

        // the new password logs in on the login screen
        StartActivity start = launch(StartActivity.class, new Intent(context(), StartActivity.class));
        settle(() -> currentFragment(start) instanceof LoginFragment2 && currentFragment(start).isResumed());
        typeLogin(start, "anna", "Geheimnis9");
        settle(() -> shadowOf(start).peekNextStartedActivity() != null);
        assertEquals(NavigationActivity.class.getName(), shadowOf(start).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongOldPasswordIsRefused() {
        openProfile("anna");
        click(view(R.id.profileChangePassword));
        settle(() -> top() instanceof ChangePasswordFragment && top().getView() != null);
        type(view(R.id.changepassword_old_password), "Falsch123");
        type(view(R.id.changepassword_new_password), "Geheimnis9");
        type(view(R.id.changepassword_new_password_repetition), "Geheimnis9");
        // Send is enabled with a wrong old password, so only the server's answer refuses it, and
        // the stored password stays unchanged.
        assertTrue(view(R.id.changepassword_send).isEnabled());
        click(view(R.id.changepassword_send));
        assertEquals(context().getString(R.string.changepassword_oldpassword_mismatch), dialogMessage());
        assertEquals("Secret123", user("anna").password);
    }

    @Test
    public void newsletterIsSwitchedOnAndOff() {
        openProfile("anna");
        // Records the load count before the click so that awaitLoaded waits for a load that
        // started after it.
        int loads = loads();
        click(view(R.id.profileNewsletter));
        awaitLoaded(loads);
        assertTrue(top() instanceof NewsletterScreenFragment);
        View toggle = view(R.id.switchCompatNewsletter);
        // A user with no newsletter consent sees the switch off.
        assertFalse(((CompoundButton) toggle).isChecked());

        check(toggle, true);
        click(view(R.id.buttonSaveNewsletter));
        assertEquals(context().getString(R.string.newsletter_subscription_success), dialogMessage());
        // Saving with the switch on stores the EMAIL_CONTACT consent as true.
        assertEquals(Boolean.TRUE, user("anna").consents.get("EMAIL_CONTACT"));
        confirmDialog();
        settle(() -> top() instanceof ProfileDetailsFragment);

        click(view(R.id.profileNewsletter));
        settle(() -> top() instanceof NewsletterScreenFragment && top().getView() != null
                && ((CompoundButton) view(R.id.switchCompatNewsletter)).isChecked());
        check(view(R.id.switchCompatNewsletter), false);
        click(view(R.id.buttonSaveNewsletter));
        assertEquals(context().getString(R.string.newsletter_dialog), dialogMessage());
        assertEquals(Boolean.FALSE, user("anna").consents.get("EMAIL_CONTACT"));
    }

    /** J23-J25: a layout may hold a bare text field under a field's id; the field is bound, with no layout. */
    @Test
    public void bareTextFieldsAreBoundWithoutALayout() {
        // Builds a plain FrameLayout holding bare EditTexts under the field ids, with no wrapping
        // input layouts.
        android.widget.FrameLayout root = new android.widget.FrameLayout(context());
        for (int id : new int[] {R.id.changemail_old_mail, R.id.changemail_new_mail, R.id.changemail_new_mail_repetition,
                R.id.changepassword_old_password, R.id.changepassword_new_password, R.id.changepassword_new_password_repetition,
                R.id.profile_edit_firstname, R.id.profile_edit_surname, R.id.profile_edit_street,
                R.id.profile_edit_houseno, R.id.profile_edit_zipcode, R.id.profile_edit_city}) {
            android.widget.EditText field = new android.widget.EditText(context());
            field.setId(id);
            root.addView(field);
        }
        ChangeEmailFragment email = new ChangeEmailFragment();
        // The bind methods are called directly on new fragments that were never attached; each
        // field is found under its id, and each layout reference stays null.
        email.bindFields(root);
        assertSame(root.findViewById(R.id.changemail_new_mail), email.newEmailField);
        assertNull(email.newEmailLayout);
        ChangePasswordFragment password = new ChangePasswordFragment();
        password.bindFields(root);
        assertSame(root.findViewById(R.id.changepassword_old_password), password.oldPasswordField);
        assertNull(password.oldPasswordLayout);
        EditProfileFragment2 profile = new EditProfileFragment2();
        profile.initNameViews(root);
        assertSame(root.findViewById(R.id.profile_edit_city), profile.cityInput);
        assertNull(profile.cityLayout);
    }

    @Test
    public void editorMadeWithoutACustomerLoadsTheCountries() {
        openProfile("anna");
        // A profile editor made with no customer is pushed on top of the profile and onto the back
        // stack.
        activity.getFragmentManager().beginTransaction()
                .add(R.id.fragment_container, EditProfileFragment.newInstance(true, null)).addToBackStack(null).commit();
        settle(() -> top() instanceof EditProfileFragment2 && top().getView() != null
                && ((Spinner) view(R.id.dropDownEditUserCountry)).getCount() > 1);
        // Once the countries have loaded (more than one entry), the selected country is the entry
        // with the empty id, and save stays disabled.
        assertEquals("", ((SpinnerList) ((Spinner) view(R.id.dropDownEditUserCountry)).getSelectedItem()).getId());
        assertFalse(view(R.id.profile_button_save).isEnabled());
    }
}
