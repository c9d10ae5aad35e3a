/*
 * Robolectric tests of the app's start path (splash, login screen, main screen without
 * credentials) and of the drawer once a user is logged in. Each test starts the test backend and
 * installs the map renderer in setUp, then launches an activity through AppTestSupport helpers. It
 * steps the looper and waits with polling helpers on the fragment that is currently shown, and
 * tearDown runs after each test. The drawer test logs each user in and out in turn, so every pass
 * begins again from the login screen.
 */
package de.velrato.boschsi.chargeandpay.android;

import static de.velrato.boschsi.chargeandpay.android.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.account.ProfileDetailsFragment;
import de.velrato.boschsi.chargeandpay.android.filter.MapFragment2;
import de.velrato.boschsi.chargeandpay.android.filter.ScanEvseIdFragment;
import de.velrato.boschsi.chargeandpay.android.holder.DescriptionProvider;
import de.velrato.boschsi.chargeandpay.android.info.InformationFragment;
import de.velrato.boschsi.chargeandpay.android.language.LanguageFragment;
import de.velrato.boschsi.chargeandpay.android.logbook.LogbookFragment;
import de.velrato.boschsi.chargeandpay.android.login.LoginFragment;
import de.velrato.boschsi.chargeandpay.android.login.LoginFragment2;
import de.velrato.boschsi.chargeandpay.android.login.StartActivity;
import de.velrato.boschsi.chargeandpay.android.payment.GenericMessageFragment;
import de.velrato.boschsi.chargeandpay.android.rfid.RfidCardListFragment;
import de.velrato.boschsi.chargeandpay.android.share.ShareFragment;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.station.fragment.FavouriteStationsFragment;
import de.velrato.boschsi.chargeandpay.android.stubs.device.ShadowDeviceAbsSpinner;
import de.velrato.boschsi.chargeandpay.android.stubs.maps.MapRendererStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The frame: the start (SplashActivity to the login screen) and the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceAbsSpinner.class, MapRendererStandIn.ShadowFusedLocationProviderClient.class})
public class FrameStartTest {

    @Before
    public void setUp() {
        // Starts the backend before any activity is launched, so the login requests made during a
        // test have a server to answer them; the returned server is not needed in this class.
        startBackend();
        // Installs the map renderer into the context; together with the shadowed location client
        // in the Config, this lets the map screen that the drawer opens be built under
        // Robolectric.
        MapRendererStandIn.install(context());
    }

    @After
    public void after() {
        // Shared cleanup from AppTestSupport; as an @After method, JUnit runs it even when the
        // test failed, so the next test starts fresh.
        tearDown();
    }

    @Test
    public void splashWithoutCredentialsShowsItsScreenThenTheLoginScreen() {
        SplashActivity splash = launch(SplashActivity.class, new Intent(context(), SplashActivity.class));
        // Right after launch with no stored credentials, the splash shows LoginFragment in its own
        // content view and has not yet asked to start another activity.
        assertTrue(splash.getFragmentManager().findFragmentById(android.R.id.content) instanceof LoginFragment);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        // After 3000 ms of idling the splash must be finishing by itself, so its automatic
        // hand-over has to happen within that time.
        idleFor(3000);
        assertTrue(splash.isFinishing());
        // The activity the splash asked for must be StartActivity, and its login fragment must
        // appear within 5000 ms.
        StartActivity start = startNext(splash, StartActivity.class);
        waitFor(() -> currentFragment(start) instanceof LoginFragment2, 5000);
    }

    @Test
    public void continueOnTheSplashLeadsOnToTheLoginScreen() {
        SplashActivity splash = launch(SplashActivity.class, new Intent(context(), SplashActivity.class));
        // Tapping the continue button skips the timed wait and leads straight on to StartActivity.
        splash.findViewById(R.id.services_to_login_button).performClick();
        StartActivity start = startNext(splash, StartActivity.class);
        waitFor(() -> currentFragment(start) instanceof LoginFragment2, 5000);
    }

    @Test
    public void splashWithStoredCredentialsGoesOnAtOnce() {
        // Credentials are stored before launch, so the splash finishes during launch and never
        // adds a fragment to its content view.
        storeCredentials("anna", "Secret123");
        SplashActivity splash = launch(SplashActivity.class, new Intent(context(), SplashActivity.class));
        assertTrue(splash.isFinishing());
        assertNull(splash.getFragmentManager().findFragmentById(android.R.id.content));
        startNext(splash, StartActivity.class);
    }

    /** Each drawer entry opens its screen (event/screen table of jobs.md), for a private and a company user. */
    @Test
    public void drawerEntriesOpenTheirScreensForPrivateAndCompanyUsers() {
        // Keys are string resource ids whose text is compared with the drawer labels.
        // LinkedHashMap keeps this insertion order, so the screens are opened in this order, and
        // both the map entry and the refresh entry must land on MapFragment2.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.string.menu_logbook, LogbookFragment.class);
        screens.put(R.string.menu_profile, ProfileDetailsFragment.class);
        screens.put(R.string.txt_language, LanguageFragment.class);
        screens.put(R.string.menu_information, InformationFragment.class);
        screens.put(R.string.menu_share, ShareFragment.class);
        screens.put(R.string.rfid_card, RfidCardListFragment.class);
        screens.put(R.string.menu_payment, GenericMessageFragment.class);
        screens.put(R.string.android_action_scan_evseid, ScanEvseIdFragment.class);
        screens.put(R.string.favourites, FavouriteStationsFragment.class);
        screens.put(R.string.menu_map, MapFragment2.class);
        screens.put(R.string.android_map_menu_item_refresh, MapFragment2.class);
        // The first user is a private user and the second a company user. Each pass logs in and
        // then logs out, so the next pass starts from the login screen again.
        for (String user : new String[] {"anna", "conny"}) {
            NavigationActivity navigation = login(user, "Secret123");
            passConsentGate(navigation);
            // The company user's drawer comes from its own string array. Only screens whose label
            // appears in the current user's array are clicked, so an entry missing from one menu
            // is skipped rather than failing.
            List<String> entries = Arrays.asList(navigation.getResources().getStringArray(
                    user.equals("conny") ? R.array.drawer_menu_entries_company : R.array.drawer_menu_entries));
            for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
                String label = context().getString(screen.getKey());
                if (entries.contains(label)) {
                    clickDrawerEntry(navigation, label);
                    waitFor(() -> screen.getValue().isInstance(currentFragment(navigation)), 5000);
                }
            }
            // The payment entry must exist only for the private user: the first pass compares true
            // with true and the second false with false.
            assertEquals(user.equals("anna"), entries.contains(context().getString(R.string.menu_payment)));
            // Logging out must start StartActivity; without this step the next pass would log in
            // on top of the old session.
            clickDrawerEntry(navigation, context().getString(R.string.menu_log_out));
            startNext(navigation, StartActivity.class);
        }
    }

    /** The main screen started without stored credentials logs out and leads to the login screen. */
    @Test
    public void mainScreenWithoutCredentialsLeadsToTheLoginScreen() {
        // Launched directly without stored credentials, the main screen finishes itself during
        // launch and hands over to the login screen.
        NavigationActivity navigation = launch(NavigationActivity.class, new Intent(context(), NavigationActivity.class));
        assertTrue(navigation.isFinishing());
        StartActivity start = startNext(navigation, StartActivity.class);
        waitFor(() -> currentFragment(start) instanceof LoginFragment2, 5000);
    }

    /** A user remembered as having accepted the tariff stays remembered when the consent gate opens. */
    @Test
    public void consentGateKeepsTheRememberedTariffUsers() {
        // commit() writes the set synchronously, so the remembered user is already stored when
        // login reads the preferences.
        context().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putStringSet("tariff_users", Collections.singleton("anna")).commit();
        NavigationActivity navigation = login("anna", "Secret123");
        passConsentGate(navigation);
        // The tariff flag must still be set after the consent gate has been passed.
        assertTrue(new UserPreferences(context()).isTariffUser());
    }

    /** Leaving the consent gate within its 2 s: the screen the user then opens from the drawer stays. */
    @Test
    public void screenOpenedAfterLeavingTheConsentGateEarlyStays() {
        NavigationActivity navigation = login("anna", "Secret123");
        // The fragment tagged "tag_home_screen" is present right after login; pressing back leaves
        // it before its 2 s are over.
        assertNotNull(navigation.getFragmentManager().findFragmentByTag("tag_home_screen"));
        navigation.onBackPressed();
        idle();
        clickDrawerEntry(navigation, context().getString(R.string.menu_information));
        waitFor(() -> currentFragment(navigation) instanceof InformationFragment, 5000);
        // Polls until 2 s of wall-clock time have passed or the information screen has been
        // replaced. The assertion after the loop tells which of the two ended it, so a late action
        // from the left gate must not swap the screen.
        long end = System.currentTimeMillis() + 2000;
        advanceUntil(() -> System.currentTimeMillis() > end || !(currentFragment(navigation) instanceof InformationFragment), 100, 5000);
        assertTrue(currentFragment(navigation) instanceof InformationFragment);
    }

    /** The favourites entry (Token event) and a description event reach the main screen without an exception. */
    @Test
    public void favouritesEntryAndDescriptionEventRaiseNoException() {
        NavigationActivity navigation = login("anna", "Secret123");
        passConsentGate(navigation);
        // The watch is registered only after login, so it collects just the exceptions raised by
        // opening favourites and by posting the description event.
        ExceptionWatch watch = new ExceptionWatch();
        EventBus.getDefault().register(watch);
        clickDrawerEntry(navigation, context().getString(R.string.favourites));
        waitFor(() -> currentFragment(navigation) instanceof FavouriteStationsFragment, 5000);
        // An empty DescriptionProvider is posted on the default bus. Subscribers that throw are
        // reported by EventBus as SubscriberExceptionEvent, which the watch records.
        EventBus.getDefault().post(new DescriptionProvider());
        // The default bus is a process-wide singleton, so the watch is unregistered before the
        // assertion and cannot outlive this test.
        EventBus.getDefault().unregister(watch);
        assertEquals(Collections.emptyList(), watch.failures);
    }

    /** Collects the exceptions the bus caught in subscribers. */
    public static class ExceptionWatch {
        /**
         * Package-private, so the test reads the collected list directly; it stays empty when no
         * subscriber threw.
         */
        final List<Throwable> failures = new ArrayList<>();

        @Subscribe
        public void onEvent(SubscriberExceptionEvent event) {
            // event.throwable is the exception thrown by the failing subscriber; EventBus delivers
            // it wrapped in this event.
            failures.add(event.throwable);
        }
    }
}
