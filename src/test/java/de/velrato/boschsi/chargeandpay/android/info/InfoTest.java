/*
 * Robolectric UI tests that drive the navigation activity through its drawer to the information,
 * support, share and language screens, and check the intents they start, the URLs their web views
 * load and the texts they show. Before each test, setUp starts the backend, logs in and passes the
 * consent gate, so `nav` holds the activity; after() tears everything down again. Helpers open a
 * drawer entry and poll with advanceUntil until the wanted fragment is current and resumed, take
 * the next started intent from the activity's shadow, and search view trees depth-first. The
 * language test swaps `nav` for the recreated activity, so every later helper call acts on the new
 * one. The hotline adapter test builds the adapter directly instead of going through the support
 * screen.
 */
package de.velrato.boschsi.chargeandpay.android.info;

import static de.velrato.boschsi.chargeandpay.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.NavigationActivity;
import de.velrato.boschsi.chargeandpay.android.language.LanguageBackFragment;
import de.velrato.boschsi.chargeandpay.android.share.DefaultShareFragment;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.HotLine;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.stubs.device.ShadowDeviceAbsSpinner;
import de.velrato.boschsi.chargeandpay.android.stubs.maps.MapRendererStandIn;
import de.velrato.boschsi.chargeandpay.android.ui.adapter.HotlineAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J29 information and legal pages, J30 support hotline and e-mail, J31 share and rate, J32 language. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceAbsSpinner.class, MapRendererStandIn.ShadowFusedLocationProviderClient.class})
public class InfoTest {

    // Store page address, compared exactly with the shared text and the rate fallback, and also
    // used to register a browser for the web-store intent.
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.bosch.si.boschapp";

    // Set in setUp and replaced by recreated() after a language switch, so open() and
    // nextStarted() always read from the latest activity.
    private NavigationActivity nav;

    @Before
    public void setUp() {
        // The backend and the map helper are set up before login, so the activity that login
        // returns finds both already in place.
        startBackend();
        MapRendererStandIn.install(context());
        nav = login("anna", "Secret123");
        // Every test starts past the consent gate, so the drawer can be used at once.
        passConsentGate(nav);
    }

    @After
    public void after() {
        tearDown();
    }

    // ------------------------------------------------------------------ J29 information

    @Test
    public void copyrightOpensTermsAndPrivacyForTheAccountsCountryAndLanguage() {
        View info = open(R.string.menu_information, InformationScreenFragment.class);
        info.findViewById(R.id.information_bosch_si).performClick();
        // This entry starts a view intent directly; nextStarted removes it from the shadow's
        // queue, so the later checks only see later starts.
        assertEquals(Uri.parse(nav.getString(R.string.infos_bosch_si_link)), nextStarted(Intent.ACTION_VIEW).getData());

        info.findViewById(R.id.information_copyright).performClick();
        advanceUntil(() -> currentFragment(nav) instanceof PolicyConditionsBackFragment && currentFragment(nav).isResumed(), 100, 10000);
        View policy = currentFragment(nav).getView();
        // anna's account: country DE, language de; the service is no production one: development base
        policy.findViewById(R.id.gtcView).performClick();
        assertEquals("https://legal-dev.example.com/de/DE/gtc.html", nextStarted(Intent.ACTION_VIEW).getDataString());
        policy.findViewById(R.id.privacyPolicyView).performClick();
        assertEquals("https://legal-dev.example.com/de/DE/privacy.html", nextStarted(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void legalNoticeOpensInTheWebViewAndOfflineFaqOffersARetry() {
        View info = open(R.string.menu_information, InformationScreenFragment.class);
        info.findViewById(R.id.information_legal_notice).performClick();
        advanceUntil(() -> currentFragment(nav) instanceof PlainScreenFragment && currentFragment(nav).isResumed(), 100, 10000);
        WebView web = findView(currentFragment(nav).getView(), WebView.class);
        // The web view loads after its fragment resumes, so poll the shadow's last loaded URL
        // instead of reading it at once.
        advanceUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 100, 10000);
        // device language English: the English page of the development base
        assertEquals("https://legal-dev.example.com/imprint_en.html", shadowOf(web).getLastLoadedUrl());
        // The screen also shows the legal notice title, not just the web content.
        assertTrue(texts(currentFragment(nav).getView()).contains(nav.getString(R.string.info_legal_notice)));

        nav.onBackPressed();
        advanceUntil(() -> currentFragment(nav) instanceof InformationScreenFragment && currentFragment(nav).isResumed(), 100, 10000);
        // Keep the current network so it can be put back before the retry; a null active network
        // on the shadow makes the device look offline.
        ConnectivityManager connectivity = (ConnectivityManager) nav.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        currentFragment(nav).getView().findViewById(R.id.information_faq).performClick();
        // Offline, the FAQ screen still opens, but it shows a dialog fragment tagged "dialog"
        // instead of loading.
        advanceUntil(() -> currentFragment(nav) instanceof PlainScreenFragment && nav.getFragmentManager().findFragmentByTag("dialog") != null, 100, 10000);
        AlertDialog retry = (AlertDialog) ((DialogFragment) nav.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertTrue(texts(retry.getWindow().getDecorView()).contains(nav.getString(R.string.dialog_no_internet)));
        WebView faqWeb = findView(currentFragment(nav).getView(), WebView.class);
        // Nothing has been loaded while offline.
        assertNull(shadowOf(faqWeb).getLastLoadedUrl());

        // The network comes back before the positive button is pressed, so the retry finds a
        // connection and loads the English FAQ.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advanceUntil(() -> shadowOf(faqWeb).getLastLoadedUrl() != null, 100, 10000);
        assertEquals("https://legal-dev.example.com/faq_en.html", shadowOf(faqWeb).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ J30 support

    @Test
    public void supportListsHotlinesByCountryNameDialsAndMailsWithDeviceAndUser() {
        open(R.string.menu_information, InformationScreenFragment.class).findViewById(R.id.information_support).performClick();
        advanceUntil(() -> currentFragment(nav) instanceof HotlineFragment && currentFragment(nav).isResumed(), 100, 10000);
        View support = currentFragment(nav).getView();

        // Each child of this layout is one hotline row, in display order.
        ViewGroup rows = support.findViewById(R.id.support_telephone_layout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tvHotlineItemName)).getText().toString());
        }
        // Rows come sorted alphabetically by country name.
        assertEquals(Arrays.asList("Austria", "France", "Germany", "Netherlands", "Switzerland & Liechtenstein"), names);

        // In that order, index 2 is Germany; tapping its number opens the dialer with a tel: URI
        // rather than placing a call.
        rows.getChildAt(2).findViewById(R.id.tvHotlineItemNumber).performClick();
        assertEquals("tel:+49 800 1234567", nextStarted(Intent.ACTION_DIAL).getDataString());

        support.findViewById(R.id.textViewSupportEmail).performClick();
        // The mail goes out as SENDTO with a bare mailto: URI, and the recipient is passed in the
        // EXTRA_EMAIL array.
        Intent mail = nextStarted(Intent.ACTION_SENDTO);
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{nav.getString(R.string.support_email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body must carry the device model, the OS release, the app version and the user name.
        for (String part : new String[]{Build.MODEL, Build.VERSION.RELEASE, "2.5.0", "anna"}) {
            assertTrue(body, body.contains(part));
        }
        assertTrue(texts(support).contains("2.5.0"));
    }

    // ------------------------------------------------------------------ J31 share and rate

    @Test
    public void shareSendsTheStoreLinkAndRateOpensTheStore() {
        // The share screen shows the app version as well.
        View share = open(R.string.menu_share, DefaultShareFragment.class);
        assertTrue(texts(share).contains("2.5.0"));

        Toolbar toolbar = share.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only if the menu item was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_share, 0));
        // Sharing goes through a chooser, and the SEND intent itself travels inside it as
        // EXTRA_INTENT.
        Intent sent = nextStarted(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(STORE, sent.getStringExtra(Intent.EXTRA_TEXT));

        share.findViewById(R.id.share_rate).performClick();
        // With activity checks off, the market: intent starts directly even though no app handles
        // it.
        assertEquals("market://details?id=com.bosch.si.boschapp", nextStarted(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void rateFallsBackToTheWebStoreWithoutAStoreApp() {
        View share = open(R.string.menu_share, DefaultShareFragment.class);
        // The browser is registered only for the web-store intent, so the market: intent has no
        // handler.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(nav.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(nav.getApplication()).checkActivities(true); // only what some app handles starts

        // With checkActivities on, starting the unhandled market: intent fails, and the screen is
        // expected to start the web-store URL instead.
        share.findViewById(R.id.share_rate).performClick();
        assertEquals(STORE, nextStarted(Intent.ACTION_VIEW).getDataString());
    }

    // ------------------------------------------------------------------ J32 language

    @Test
    public void languageSwitchesTheAppToGermanAndBack() {
        View language = open(R.string.txt_language, LanguageBackFragment.class);
        // Index 2 of getCompoundDrawables is the end-side drawable; only the selected language
        // carries one.
        assertNotNull(((TextView) language.findViewById(R.id.en)).getCompoundDrawables()[2]);
        assertNull(((TextView) language.findViewById(R.id.de)).getCompoundDrawables()[2]);

        language.findViewById(R.id.de).performClick();
        // The choice is stored in UserPreferences right away as a locale string.
        assertEquals("de_DE", new UserPreferences(context()).getLanguage());
        // The switch recreates the activity; recreated() waits for the new instance and passes its
        // consent gate.
        NavigationActivity german = recreated();
        assertTrue(drawerEntries(german).containsAll(Arrays.asList("Karte", "Fahrtenbuch", "Sprache", "Informationen", "Teilen")));
        // "Logbook" must be gone, which shows that the drawer was relabelled rather than given
        // extra entries.
        assertFalse(drawerEntries(german).contains("Logbook"));

        // The label is given literally, so the test checks the German text itself rather than a
        // resource lookup.
        View again = open("Sprache", LanguageBackFragment.class);
        assertTrue(texts(again).containsAll(Arrays.asList("Sprache", "English", "Deutsch")));
        assertNotNull(((TextView) again.findViewById(R.id.de)).getCompoundDrawables()[2]);
        assertNull(((TextView) again.findViewById(R.id.en)).getCompoundDrawables()[2]);

        again.findViewById(R.id.en).performClick();
        assertEquals("en_US", new UserPreferences(context()).getLanguage());
        NavigationActivity english = recreated();
        assertTrue(drawerEntries(english).containsAll(Arrays.asList("Map", "Logbook", "Language", "Information", "Share")));
        assertTrue(texts(open("Language", LanguageBackFragment.class)).contains("Language"));
    }

    // ------------------------------------------------------------------ helpers

    /** Opens a drawer entry and returns the view of the screen of the given type. */
    private View open(int label, Class<?> screen) {
        // The label is resolved from nav's resources, so after a recreation it yields the current
        // language's text.
        return open(nav.getString(label), screen);
    }

    private View open(String label, Class<?> screen) {
        clickDrawerEntry(nav, label);
        // The fragment type alone is not enough, because a fragment can be current before it is
        // resumed and its view is ready.
        advanceUntil(() -> screen.isInstance(currentFragment(nav)) && currentFragment(nav).isResumed(), 100, 10000);
        return currentFragment(nav).getView();
    }

    /** The navigation activity after Activity.recreate(), past its consent gate again. */
    private NavigationActivity recreated() {
        // Recreation runs asynchronously, so poll until a NavigationActivity other than the old
        // one is resumed; without that check the old instance could be returned before it goes
        // away.
        advanceUntil(() -> resumed() != null && resumed() != nav, 100, 10000);
        nav = resumed();
        // The new activity puts the consent gate up again.
        passConsentGate(nav);
        return nav;
    }

    // Returns the first resumed NavigationActivity known to the lifecycle monitor, or null if none
    // is resumed yet.
    private static NavigationActivity resumed() {
        Collection<Activity> activities = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED);
        for (Activity a : activities) {
            if (a instanceof NavigationActivity) {
                return (NavigationActivity) a;
            }
        }
        return null;
    }

    private static List<String> drawerEntries(Activity activity) {
        android.widget.ListView list = activity.findViewById(R.id.drawer_list);
        List<String> out = new ArrayList<>();
        // Reads the adapter through getCount and getItemAtPosition, so entries count even when
        // they are not laid out; String.valueOf turns a null item into "null".
        for (int i = 0; i < list.getCount(); i++) {
            out.add(String.valueOf(list.getItemAtPosition(i)));
        }
        return out;
    }

    private Intent nextStarted(String action) {
        // getNextStartedActivity takes the oldest start off the queue; the assertion fails if
        // nothing was started or if the action differs.
        Intent intent = shadowOf(nav).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(action, intent.getAction());
        return intent;
    }

    // Depth-first pre-order search that returns the first view of the type, checking the root
    // itself first, or null if there is none.
    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A hotline row reused for an entry without a country shows and dials nothing of the row's former entry. */
    @Test
    public void hotlineRowReusedForAnEntryWithoutCountryKeepsNothingOfTheFormerEntry() {
        HotLine germany = new HotLine();
        germany.setCountryCode("Germany");
        germany.setHotlineNumber("+49 800 1234567");
        HotLine noCountry = new HotLine();
        noCountry.setHotlineNumber("+43 800 7654321");
        List<String> dialed = new ArrayList<>();
        // Numbers go to a callback that collects them in `dialed`, so no dialer is started.
        HotlineAdapter adapter = new HotlineAdapter(Arrays.asList(germany, noCountry), nav, dialed::add);
        View row = adapter.getView(0, null, null);
        // Passing row back as convertView for position 1 makes the adapter reuse it; assertSame
        // proves that no new row was inflated.
        assertSame(row, adapter.getView(1, row, null));
        assertEquals("", ((TextView) row.findViewById(R.id.tvHotlineItemName)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.tvHotlineItemNumber)).getText().toString());
        // Even though the entry has a number, an entry without a country must dial nothing, so the
        // list stays empty.
        row.performClick();
        assertEquals(Collections.emptyList(), dialed);
    }
}
