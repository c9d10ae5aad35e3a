/*
 * Drives logging in, the hidden service picker, the consent pages and logging out through
 * StartActivity and NavigationActivity under Robolectric, against a local backend that setUp
 * starts before each test and tearDown stops after it. Each test begins either at the login screen
 * or already logged in through the shared login helpers. It then clicks real views and checks what
 * was stored in UserPreferences or recorded in the backend's state. Steps that finish later are
 * awaited with waitFor, with time limits in milliseconds. The private helpers at the end find the
 * consent pages, open the picker and type into its manual-service dialog.
 */
package de.velrato.boschsi.chargeandpay.android.login;

import static de.velrato.boschsi.chargeandpay.android.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.textfield.TextInputLayout;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.NavigationActivity;
import de.velrato.boschsi.chargeandpay.android.consent.MigrationFragment;
import de.velrato.boschsi.chargeandpay.android.consent.TariffConsentFragment;
import de.velrato.boschsi.chargeandpay.android.filter.MapFragment2;
import de.velrato.boschsi.chargeandpay.android.filter.ScanEvseIdFragment;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.stubs.backend.BackendServer;
import de.velrato.boschsi.chargeandpay.android.stubs.device.ShadowDeviceAbsSpinner;
import de.velrato.boschsi.chargeandpay.android.stubs.maps.MapRendererStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J1 log in, J5 the service picker, J6 the consent gate and J27 log out, through the app's own screens
 * with the backend stand-in (users anna/nora private, conny company car; password Secret123).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceAbsSpinner.class, MapRendererStandIn.ShadowFusedLocationProviderClient.class})
public class LoginTest {

    // Kept per test so the tests can build its service URL with serviceUrl and read the consents
    // it recorded through state().
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = startBackend();
        // The map setup is installed in every test because several of them end on MapFragment2
        // once the consent gate is passed.
        MapRendererStandIn.install(context());
    }

    @After
    public void after() {
        // Pairs with startBackend in setUp, so no test sees another test's backend or stored
        // preferences.
        tearDown();
    }

    // J1: good credentials are stored with the account data, and the main screen opens
    @Test
    public void logInStoresCredentialsAndOpensTheMainScreen() {
        // The stored account type and country are not typed on the login screen, so they must have
        // come from the account data the backend returned for this user.
        NavigationActivity navigation = login("anna", "Secret123");
        UserPreferences prefs = new UserPreferences(context());
        assertEquals("anna", prefs.getUsername());
        assertEquals("Secret123", prefs.getPassword());
        assertEquals("PRIVATE", prefs.getAccountType());
        assertEquals("DE", prefs.getAccountCountry());
        assertFalse(navigation.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheAuthenticationErrorAndStoresNothing() {
        StartActivity start = startLoginScreen();
        typeLogin(start, "anna", "Secret124");
        // The password differs from the right one only in its last character, so the error dialog
        // comes from the backend refusing the login rather than from the login button's input
        // check.
        assertEquals(context().getString(R.string.authentication_failed), dialogMessage());
        assertNull(shadowOf(start).peekNextStartedActivity());
        // hasCredentials being false shows that a failed login leaves the preferences empty, so
        // the next start will not log in by itself.
        assertFalse(new UserPreferences(context()).hasCredentials());
        assertTrue(start.findViewById(R.id.login_do_login_button).isShown());
    }

    @Test
    public void offlineLoginShowsTheNoInternetMessage() {
        StartActivity start = startLoginScreen();
        // A null active network makes the device look offline before the login is typed.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        typeLogin(start, "anna", "Secret123");
        assertEquals(context().getString(R.string.dialog_no_internet), dialogMessage());
        assertNull(shadowOf(start).peekNextStartedActivity());
        assertTrue(start.findViewById(R.id.login_do_login_button).isShown());
    }

    @Test
    public void loginButtonIsEnabledOnlyWithAValidUserNameAndPassword() {
        StartActivity start = startLoginScreen();
        View button = start.findViewById(R.id.login_do_login_button);
        // Traced cases: with empty fields the button is off. A five-character password keeps it
        // off and a six-character one turns it on, so six is the shortest accepted password. A
        // user name with a dot, or one 34 characters long, turns it off again.
        assertFalse(button.isEnabled());
        type(start, "anna", "12345");
        assertFalse(button.isEnabled());
        type(start, "anna", "123456");
        assertTrue(button.isEnabled());
        type(start, "anna.b", "123456");
        assertFalse(button.isEnabled());
        type(start, "a123456789012345678901234567890123", "123456");
        assertFalse(button.isEnabled());
    }

    @Test
    public void storedCredentialsLogInByThemselves() {
        // The credentials are stored before the screen starts, so StartActivity logs in on its own
        // without any typing; the test passes once NavigationActivity is started within 10 s.
        storeCredentials("anna", "Secret123");
        StartActivity start = startLoginScreen();
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 10000);
        startNext(start, NavigationActivity.class);
    }

    // J5: the hidden button opens the service picker; a typed URL becomes the service the login uses,
    // whatever the picker stood on
    @Test
    public void typedServiceUrlServesTheLogin() {
        // The picker is first put on a different service, so the test shows that the typed URL
        // replaces whatever entry was selected.
        useService("Development");
        StartActivity start = startLoginScreen();
        ServicesFragment services = openServicePicker(start);
        typeServiceUrl(services, serviceUrl(backend));
        // The typed URL is stored as the service name at once, before the test returns to the
        // login screen.
        assertEquals(serviceUrl(backend), new UserPreferences(context()).getServiceName());

        services.getView().findViewById(R.id.services_to_login_button).performClick();
        // The test waits until the login fragment is resumed, so that typeLogin finds its fields
        // and not those of the picker.
        waitFor(() -> currentFragment(start) instanceof LoginFragment2 && currentFragment(start).isResumed(), 5000);
        typeLogin(start, "nora", "Secret123");
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 10000);
    }

    @Test
    public void typedTextThatIsNoUrlIsRefused() {
        ServicesFragment services = openServicePicker(startLoginScreen());
        typeServiceUrl(services, "no url");
        assertEquals(context().getString(R.string.services_dialog), dialogMessage());
        // After the refusal the stored service must still be the backend's URL, so text that is
        // not a URL changes nothing.
        assertEquals(serviceUrl(backend), new UserPreferences(context()).getServiceName());
    }

    @Test
    public void paymentSandboxSwitchStoresBothEnvironments() {
        StartActivity start = startLoginScreen();
        ServicesFragment services = openServicePicker(start);
        // One click on the sandbox switch sets two environments, "sandbox" for PayPal and
        // "adyen_sandbox" for Adyen.
        services.getView().findViewById(R.id.paypal_sandbox).performClick();
        UserPreferences prefs = new UserPreferences(context());
        assertEquals("sandbox", prefs.getPayPalEnvironment());
        assertEquals("adyen_sandbox", prefs.getAdyenEnvironment());
        // read back when the picker opens again
        services.getView().findViewById(R.id.services_to_login_button).performClick();
        waitFor(() -> currentFragment(start) instanceof LoginFragment2 && currentFragment(start).isResumed(), 5000);
        // A fresh picker shows the switch checked, which proves the stored environment is read
        // back and not only written.
        assertTrue(((CompoundButton) openServicePicker(start).getView().findViewById(R.id.paypal_sandbox)).isChecked());
    }

    // J6: a new user accepts the tariff and the privacy terms, then comes to the map
    @Test
    public void newUserAcceptsBothConsentPagesThenSeesTheMap() {
        // This user has no stored consents yet, so the gate shows the tariff page first. The test
        // lets 2 s of work run and then polls until that page is resumed.
        NavigationActivity navigation = login("nora", "Secret123");
        idleFor(2000);
        waitFor(() -> page(navigation, TariffConsentFragment.class) != null, 10000);
        page(navigation, TariffConsentFragment.class).getView().findViewById(R.id.buttonTariffConsentContinue).performClick();
        // Pager page 1 follows the tariff page; once the pager stands there, the backend must hold
        // a true TARIFF consent for this user.
        waitFor(() -> pager(navigation).getCurrentItem() == 1, 10000);
        assertTrue(backend.state().users.stream().anyMatch(u -> u.userId.equals("nora") && Boolean.TRUE.equals(u.consents.get("TARIFF"))));
        View migration = page(navigation, MigrationFragment.class).getView();
        View next = migration.findViewById(R.id.buttonMigrationContinue);
        // Continue stays disabled until the terms switch is turned on.
        assertFalse(next.isEnabled());
        View terms = migration.findViewById(R.id.MigrateTncSwitch);
        terms.setPressed(true); // a finger's tap: the click comes while the switch is pressed
        terms.performClick();
        terms.setPressed(false);
        assertTrue(next.isEnabled());
        next.performClick();
        waitFor(() -> currentFragment(navigation) instanceof MapFragment2, 10000);
        assertTrue(backend.state().users.stream().anyMatch(u -> u.userId.equals("nora") && Boolean.TRUE.equals(u.consents.get("TOC_DATA_PRIVACY"))));
    }

    @Test
    public void userWhoAcceptedBeforePassesStraightToTheMap() {
        NavigationActivity navigation = login("anna", "Secret123");
        // A user who accepted both consents earlier is taken through the gate by the helper and
        // lands on the map, with no consent page to click.
        passConsentGate(navigation);
        waitFor(() -> currentFragment(navigation) instanceof MapFragment2, 10000);
    }

    @Test
    public void shortcutStartActionIsOpenedAfterTheGate() {
        storeCredentials("anna", "Secret123");
        // The stored credentials log in without typing. The launch action then decides where the
        // app ends up after the gate: the scan screen instead of the map.
        StartActivity start = launch(StartActivity.class, new Intent(context(), StartActivity.class)
                .setAction(context().getString(R.string.android_action_scan_evseid)));
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 10000);
        NavigationActivity navigation = startNext(start, NavigationActivity.class);
        passConsentGate(navigation);
        waitFor(() -> currentFragment(navigation) instanceof ScanEvseIdFragment, 5000);
    }

    @Test
    public void failedConsentCheckOffersRetryOrLogOut() {
        StartActivity start = startLoginScreen();
        typeLogin(start, "anna", "Secret123");
        waitFor(() -> shadowOf(start).peekNextStartedActivity() != null, 10000);
        // the network is gone once the login went through: the consent gate's check fails
        useService("http://backend.invalid/");
        NavigationActivity navigation = startNext(start, NavigationActivity.class);
        idleFor(2000);
        assertEquals(context().getString(R.string.dialog_no_internet), dialogMessage());
        // The negative button is the log-out choice: the activity finishes, the credentials are
        // cleared and StartActivity is started again.
        shownAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(navigation.isFinishing());
        assertFalse(new UserPreferences(context()).hasCredentials());
        startNext(navigation, StartActivity.class);
    }

    // J27: logging out from the drawer forgets the credentials and shows the login screen again
    @Test
    public void logOutFromTheDrawerReturnsToTheLoginScreen() {
        NavigationActivity navigation = login("anna", "Secret123");
        passConsentGate(navigation);
        // The drawer entry is found by its shown text, so the test follows a change of the
        // menu_log_out string.
        clickDrawerEntry(navigation, context().getString(R.string.menu_log_out));
        assertTrue(navigation.isFinishing());
        assertFalse(new UserPreferences(context()).hasCredentials());
        StartActivity start = startNext(navigation, StartActivity.class);
        waitFor(() -> currentFragment(start) instanceof LoginFragment2, 5000);
    }

    // Finds the gate container by the tag "tag_home_screen" and returns its first resumed child of
    // the wanted type. It returns null while the container or such a resumed child is missing, so
    // waitFor can keep polling until the page appears.
    private static <T extends Fragment> T page(NavigationActivity navigation, Class<T> type) {
        Fragment gate = navigation.getFragmentManager().findFragmentByTag("tag_home_screen");
        if (gate == null) {
            return null;
        }
        for (Fragment f : gate.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isResumed()) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static ServicesFragment openServicePicker(StartActivity start) {
        // The hidden button opens the picker after six clicks. idle lets the fragment change
        // finish before the current fragment is cast to ServicesFragment.
        View secret = start.findViewById(R.id.login_secret_service_button);
        for (int i = 0; i < 6; i++) {
            secret.performClick();
        }
        idle();
        return (ServicesFragment) currentFragment(start);
    }

    /** The toolbar's "manual service" entry, the typed text, OK. */
    private static void typeServiceUrl(ServicesFragment services, String text) {
        // The manual entry is triggered through the toolbar menu's action. The alert is awaited
        // because it may show only after queued work has run.
        Toolbar toolbar = services.getView().findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.services_menu_item_manual_service, 0);
        idle();
        waitFor(() -> shownAlert() != null, 5000);
        AlertDialog dialog = shownAlert();
        // The dialog's text field has no id to look up, so it is found by searching the decor view
        // tree.
        findEditText(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    // The onboarding pager holds the consent pages: index 0 is the tariff page and index 1 the
    // page that follows it.
    private static ViewPager pager(NavigationActivity navigation) {
        return navigation.findViewById(R.id.onboardingViewPager);
    }

    // Each call replaces the whole text of both fields with setText, so the button state reflects
    // only the pair just typed and not leftovers from the previous call.
    private static void type(StartActivity start, String user, String password) {
        ((TextInputLayout) start.findViewById(R.id.login_username_input)).getEditText().setText(user);
        ((TextInputLayout) start.findViewById(R.id.login_password_input)).getEditText().setText(password);
    }

    // A depth-first search that returns the first EditText in child order, or null if the tree
    // holds none.
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    // the typed URL is the service the picker shows, whatever it stood on
    @Test
    public void typedServiceUrlIsShownInThePicker() {
        useService("Development");
        ServicesFragment services = openServicePicker(startLoginScreen());
        typeServiceUrl(services, serviceUrl(backend));
        android.widget.Spinner spinner = services.getView().findViewById(R.id.services_select_service_spinner);
        // The spinner's selected item equals the URL, so the typed URL was added as an entry and
        // selected.
        assertEquals(serviceUrl(backend), spinner.getSelectedItem());
        idleFor(500);
        // This is checked again after 500 ms of pending work has run, so a later change of the
        // stored service, for example from the spinner's selection, would fail the test.
        assertEquals(serviceUrl(backend), new UserPreferences(context()).getServiceName());
    }
}
