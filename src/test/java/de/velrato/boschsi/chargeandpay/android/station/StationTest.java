package de.velrato.boschsi.chargeandpay.android.station;

import static de.velrato.boschsi.chargeandpay.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.app.RemoteInput;
import androidx.recyclerview.widget.RecyclerView;

import com.bosch.si.boschapp.R;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;

import de.velrato.boschsi.chargeandpay.android.App;
import de.velrato.boschsi.chargeandpay.android.NavigationActivity;
import de.velrato.boschsi.chargeandpay.android.filter.CloseToolbarFragment;
import de.velrato.boschsi.chargeandpay.android.filter.MapFragment2;
import de.velrato.boschsi.chargeandpay.android.logbook.LogbookFragment2;
import de.velrato.boschsi.chargeandpay.android.network.ServiceFactory;
import de.velrato.boschsi.chargeandpay.android.dialog.ErrorSupportDialog;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.EvseId;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpotDetails;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpotList;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.Station;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.StationDetails;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.station.fragment.ChargingPointDetailsFragment;
import de.velrato.boschsi.chargeandpay.android.station.fragment.ChargingTimerFragment;
import de.velrato.boschsi.chargeandpay.android.station.fragment.FavouriteStationsScreenFragment;
import de.velrato.boschsi.chargeandpay.android.station.fragment.NearestTagFragment;
import de.velrato.boschsi.chargeandpay.android.station.fragment.StationDetailsFragment;
import de.velrato.boschsi.chargeandpay.android.station.fragment.StationFeedbackFullscreenFragment;
import de.velrato.boschsi.chargeandpay.android.station.service.LogbookNotificationService;
import de.velrato.boschsi.chargeandpay.android.station.service.StopChargingService;
import de.velrato.boschsi.chargeandpay.android.stubs.backend.BackendServer;
import de.velrato.boschsi.chargeandpay.android.stubs.backend.BackendState;
import de.velrato.boschsi.chargeandpay.android.stubs.camera.QrCameraStandIn;
import de.velrato.boschsi.chargeandpay.android.stubs.device.ShadowDeviceAbsSpinner;
import de.velrato.boschsi.chargeandpay.android.stubs.maps.MapRendererStandIn;
import de.velrato.boschsi.chargeandpay.android.ui.adapter.SpotListAdapter;
import de.velrato.boschsi.chargeandpay.android.view.dialog.ReferenceDialog;
import de.velrato.boschsi.chargeandpay.android.view.dialog.TokenErrorDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Station details with spots and tariffs (J11), start/stop charging with the timer and the stop
 * service (J12), start by QR code (J13), favourites (J14) and station feedback (J15), each opened
 * the way the app does and answered by the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceAbsSpinner.class, MapRendererStandIn.ShadowFusedLocationProviderClient.class})
public class StationTest {

    // EVSE id of the spot that tapSpot always taps; it is the first of the two spot ids the
    // Schlossplatz station lists.
    private static final String SCHLOSSPLATZ_1 = "DE*EVC*E0005*1";

    // Recreated for each test in setUp; running() and the assertions read its state(), and tests
    // mutate that state to change what the app's next request receives.
    private BackendServer backend;
    // Assigned by login or openFromList in each test and replaced after recreate(); helpers read
    // its current fragment, so it is null until a test logs in.
    private NavigationActivity nav;

    @Before
    public void setUp() {
        backend = startBackend();
        // Installed before any test logs in, since login lands on the map screen, which the
        // station list and the favourites upload depend on.
        MapRendererStandIn.install(context());
    }

    @After
    public void after() {
        // JUnit runs this after every test, failed ones included, so the shared support state is
        // reset each time.
        tearDown();
    }

    @Test
    public void stationFromTheListShowsItsSpotsAndTariffs() {
        // Returns only after every spot row has its tariff loaded, so the texts below are
        // complete.
        ChargingPointDetailsFragment details = openFromList("anna", "Schlossplatz");
        List<String> shown = texts(details.getView());
        assertTrue(shown.toString(), shown.containsAll(List.of("Neckar Volt", "Schlossplatz 4, 70173 Stuttgart",
                SCHLOSSPLATZ_1, "DE*EVC*E0005*2", "22 kW")));
        // Found by the exact EVSE id text, so the assertions hold whatever order the spots are
        // listed in.
        View row = spotRow(SCHLOSSPLATZ_1);
        // Clicking the row's parent expands it; the tariff and the minimum fee are then joined on
        // two lines in the info text.
        row.findViewById(R.id.layoutParentSpotList).performClick();
        assertEquals("3.00 EUR per hour\nMinimum fee 2.00 EUR", ((TextView) row.findViewById(R.id.textViewSpotInfo)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.textViewSpotInfo).getVisibility());

        // The route button launches an external view intent; the destination is the station's
        // coordinates formatted with six decimals, for example 9.18 becomes 9.180000.
        details.getView().findViewById(R.id.btRoute).performClick();
        // Robolectric records started activities instead of launching them, so the intent can be
        // read back here.
        Intent route = shadowOf(nav).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        assertEquals("https://maps.google.com/maps?daddr=48.778400,9.180000", route.getDataString());
    }

    @Test
    public void startThenStopChargingAtASpot() {
        openFromList("anna", "Schlossplatz");
        // The start dialog has three choices: positive starts at once, neutral (yes with timer)
        // opens the time picker tested below.
        AlertDialog confirm = tapSpot(R.string.cs_start_charging_title);
        assertEquals(context().getString(R.string.yes_with_timer), confirm.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> running("anna", SCHLOSSPLATZ_1) != null, 10000);
        waitFor(() -> notification(71) != null, 5000);
        assertEquals(SCHLOSSPLATZ_1, shadowOf(notification(71)).getContentTitle().toString());
        assertEquals("CHARGING", backend.state().spot(SCHLOSSPLATZ_1).status);
        ImageView status = spotRow(SCHLOSSPLATZ_1).findViewById(R.id.imageViewAvailability);
        // Compares the resource id the drawable was created from, which proves the row switched to
        // the busy icon.
        assertEquals(R.drawable.ic_spot_busy, shadowOf(status.getDrawable()).getCreatedFromResId());

        // the spot is now the user's running one: the same button offers to stop
        click(tapSpot(R.string.cs_stop_charging_title), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> running("anna", SCHLOSSPLATZ_1) == null, 10000);
        waitFor(() -> "AVAILABLE".equals(backend.state().spot(SCHLOSSPLATZ_1).status), 5000);
        // The start title coming back shows the row no longer treats the spot as the user's
        // running one.
        tapSpot(R.string.cs_start_charging_title);

        // a tap on the notification (app in the foreground) opens the logbook and removes it
        Intent tap = shadowOf(notification(71).contentIntent).getSavedIntent();
        // The notification is still posted after the stop; handling its saved intent synchronously
        // runs the logbook service, which opens the logbook and cancels it.
        Robolectric.buildIntentService(LogbookNotificationService.class, tap).create().handleIntent();
        idle();
        assertTrue(currentFragment(nav) instanceof LogbookFragment2);
        assertNull(notification(71));
    }

    @Test
    public void startWithTimerSchedulesTheTimerJobAndStarts() {
        openFromList("anna", "Schlossplatz");
        // The neutral button leads to the time picker fragment tagged time_picker_station instead
        // of starting directly.
        click(tapSpot(R.string.cs_start_charging_title), DialogInterface.BUTTON_NEUTRAL);
        waitFor(() -> nav.getFragmentManager().findFragmentByTag("time_picker_station") != null, 5000);
        DialogFragment picker = (DialogFragment) nav.getFragmentManager().findFragmentByTag("time_picker_station");
        click((android.app.TimePickerDialog) picker.getDialog(), DialogInterface.BUTTON_POSITIVE); // default 1 h 0 min
        waitFor(() -> running("anna", SCHLOSSPLATZ_1) != null, 10000);
        // Exactly one request per tag, so scheduling the timer or the status job twice would fail
        // here.
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("charging_timer_notify_user_job").size());
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag("get_charging_status_job").size());
        // The timer's EVSE id is kept in secure preferences so the timer job can name the spot
        // later.
        assertEquals(SCHLOSSPLATZ_1, new UserPreferences(context()).getSecureValue("charging_timer_evseid"));

        // when its time comes, android-job runs the timer job: the timer-over notification, whose tap starts the logbook service
        JobRequest timer = JobManager.instance().getAllJobRequestsForTag("charging_timer_notify_user_job").iterator().next();
        // Runs the job immediately on the test thread instead of after its delay, so the
        // notification under id 0 can be read without waiting.
        new JobProxy.Common(context(), new JobCat("timer"), timer.getJobId()).executeJobRequest(timer, null);
        Notification over = notification(0);
        assertEquals(context().getString(R.string.android_charging_timer_over), shadowOf(over).getContentTitle().toString());
        assertTrue(shadowOf(over).getBigText().toString().contains(SCHLOSSPLATZ_1));
        Intent tap = shadowOf(over.contentIntent).getSavedIntent();
        assertEquals(LogbookNotificationService.class.getName(), tap.getComponent().getClassName());
        // The tap is a service intent to the logbook service, not an activity intent.
        assertTrue(shadowOf(over.contentIntent).isServiceIntent());
    }

    @Test
    public void startWithoutPaymentOptionShowsTheReferenceDialog() {
        // Cleared before login so the app starts the session with no payment option.
        backend.state().user("anna").paymentOptions.clear();
        openFromList("anna", "Schlossplatz");
        click(tapSpot(R.string.cs_start_charging_title), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Please add a payment option before charging", shownMessage(ReferenceDialog.class));
        // The reference dialog replaces the start: no process exists for the spot.
        assertNull(running("anna", SCHLOSSPLATZ_1));
    }

    @Test
    public void companyUserStartsOnceNoEarlierProcessLacksItsMileage() {
        openFromList("conny", "Schlossplatz");
        AlertDialog confirm = tapSpot(R.string.cs_start_charging_title);
        // For the company user the confirm dialog already warns about the missing mileage.
        assertEquals(context().getString(R.string.start_charging_company_user_no_mileage),
                shadowOf(confirm).getMessage().toString());
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        // The first start is refused with a token error dialog asking for the mileage, and nothing
        // starts.
        assertEquals("Please enter the current mileage of your vehicle", shownMessage(TokenErrorDialog.class));
        assertNull(running("conny", SCHLOSSPLATZ_1));

        // CP-4's mileage entered in the logbook (the dialog of LogbookRfidTest): the same start goes through
        for (BackendState.Process p : backend.state().processesOf("conny")) {
            if ("-1".equals(p.vehicleMileage)) {
                p.vehicleMileage = "45500";
            }
        }
        // The screen has not changed, so the same button and dialog are used again.
        click(tapSpot(R.string.cs_start_charging_title), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> running("conny", SCHLOSSPLATZ_1) != null, 10000);
        // The icon is polled separately because the row refresh can lag behind the backend's
        // process.
        waitFor(() -> shadowOf(((ImageView) spotRow(SCHLOSSPLATZ_1).findViewById(R.id.imageViewAvailability))
                .getDrawable()).getCreatedFromResId() == R.drawable.ic_spot_busy, 5000);
    }

    @Test
    public void stopServiceStopsOnEmptyOrStopReplyOnly() throws Exception {
        // Credentials are stored without a UI login so the API service can authenticate the direct
        // call below.
        storeCredentials("anna", "Secret123");
        EvseId evse = new EvseId();
        evse.setEvseId(SCHLOSSPLATZ_1);
        // Starts charging through the API with a synchronous call, so the stop service has a
        // running process to act on.
        assertTrue(ServiceFactory.createApiService(context()).startCharging(evse, SCHLOSSPLATZ_1).execute().isSuccessful());

        // A reply other than Stop must leave charging running; 500 ms of idling gives any request
        // it might trigger time to land.
        replyToStopService("later");
        idleFor(500);
        assertNotNull(running("anna", SCHLOSSPLATZ_1));
        replyToStopService("Stop");
        waitFor(() -> running("anna", SCHLOSSPLATZ_1) == null, 10000);
    }

    @Test
    public void scannedEvseCodeOpensThatStation() {
        // The camera permission is granted on the application before login so the scanner screen
        // can open.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QrCameraStandIn.install();
        nav = login("anna", "Secret123");
        passConsentGate(nav);
        clickDrawerEntry(nav, nav.getString(R.string.android_action_scan_evseid));
        Fragment scanner = nav.getFragmentManager().findFragmentByTag("tag_scan_evseid_qr");
        assertTrue(scanner instanceof CloseToolbarFragment);
        // The scanned text carries a trailing newline, so the station is only found if the app
        // ignores it.
        QrCameraStandIn.scan(scanner, SCHLOSSPLATZ_1 + "\n");
        waitFor(() -> currentFragment(nav) instanceof ChargingPointDetailsFragment, 10000);
        waitForSpots();
        assertTrue(texts(currentFragment(nav).getView()).containsAll(List.of("Neckar Volt", SCHLOSSPLATZ_1)));
        // Proves the spot row works, and dismissing the dialog leaves nothing on top for the Back
        // press.
        tapSpot(R.string.cs_start_charging_title).dismiss();
        // one Back returns to the map, as after a marker tap
        nav.onBackPressed();
        waitFor(() -> currentFragment(nav) instanceof MapFragment2, 5000);
        // Idling two more seconds and checking again catches the map being replaced after Back.
        idleFor(2000);
        assertTrue(String.valueOf(currentFragment(nav)), currentFragment(nav) instanceof MapFragment2);
    }

    @Test
    public void favouritesListOpensDetailsAndDeletesAfterConfirm() {
        nav = login("anna", "Secret123");
        passConsentGate(nav);
        clickDrawerEntry(nav, nav.getString(R.string.favourites));
        waitFor(() -> currentFragment(nav) instanceof FavouriteStationsScreenFragment, 5000);
        RecyclerView list = currentFragment(nav).getView().findViewById(R.id.recyclerViewFavouriteStation);
        waitFor(() -> list.getChildCount() == 1, 10000);
        assertTrue(texts(list).contains("Alexanderplatz"));

        list.getChildAt(0).findViewById(R.id.station_item_parent).performClick();
        waitFor(() -> currentFragment(nav) instanceof ChargingPointDetailsFragment, 10000);
        waitForSpots();
        // Both spots of the favourite station are listed once their details load.
        assertTrue(texts(currentFragment(nav).getView()).containsAll(List.of("DE*EVC*E0001*1", "DE*EVC*E0001*2")));
        nav.onBackPressed();
        idle();

        // The current fragment and its list are read again after Back before the delete is tapped.
        Fragment favourites = currentFragment(nav);
        RecyclerView again = favourites.getView().findViewById(R.id.recyclerViewFavouriteStation);
        waitFor(() -> again.getChildCount() == 1, 10000);
        again.getChildAt(0).findViewById(R.id.imageViewDeleteFavouriteStation).performClick();
        // Deleting needs confirmation in a dialog; only the positive button removes the favourite.
        click(latestDialog(R.string.favourites_station_remove), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> favourites.getView().findViewById(R.id.textViewLabelNoFavourite).getVisibility() == View.VISIBLE, 10000);
        assertTrue(backend.state().user("anna").favourites.isEmpty());
    }

    @Test
    public void localFavouritesAreUploadedWhenTheMapOpens() {
        // Writes a local favourite row straight into the app database before login; evse_ids holds
        // both spot ids separated by a comma.
        App.getDatabase().getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO favourite_station (date_added, evse_ids, latitude, longitude) VALUES (?, ?, ?, ?)",
                new Object[] {"2024-05-01", "DE*EVC*E0005*1,DE*EVC*E0005*2", 48.7784, 9.18});
        nav = login("anna", "Secret123");
        passConsentGate(nav);
        // Each comma-separated id is uploaded as its own favourite.
        waitFor(() -> backend.state().user("anna").favourites.contains("DE*EVC*E0005*2"), 10000);
        assertTrue(backend.state().user("anna").favourites.contains("DE*EVC*E0005*1"));
        // uploaded rows leave the local table
        waitFor(() -> {
            // The cursor is closed by try-with-resources on every poll, and the table counts as
            // emptied only with zero rows.
            try (android.database.Cursor rows = App.getDatabase().getOpenHelper().getReadableDatabase()
                    .query("SELECT _id FROM favourite_station")) {
                return rows.getCount() == 0;
            }
        }, 5000);
    }

    @Test
    public void feedbackIsSentOnlyWithAllThreeRatings() {
        // Each test run starts its own feedback host and stops it in finally, so the port is free
        // for the next run.
        BackendServer feedbackHost = startFeedbackHost();
        try {
            openFromList("anna", "Schlossplatz");
            currentFragment(nav).getView().findViewById(R.id.tvStationFeedback).performClick();
            idle();
            Fragment feedback = nav.getFragmentManager().findFragmentByTag("tag_feedback");
            assertTrue(feedback instanceof StationFeedbackFullscreenFragment);
            View view = feedback.getView();
            View send = view.findViewById(R.id.feedback_station_sending_button);
            ((RatingBar) view.findViewById(R.id.feedback_station_ratingbar_accessibility)).setRating(4);
            ((RatingBar) view.findViewById(R.id.feedback_station_ratingbar_operability)).setRating(5);
            // Two of the three ratings leave the send button disabled.
            assertFalse(send.isEnabled());
            ((RatingBar) view.findViewById(R.id.feedback_station_ratingbar_price)).setRating(2);
            // The third rating enables it; the comment is optional.
            assertTrue(send.isEnabled());
            ((TextView) view.findViewById(R.id.feedback_station_edit_comment)).setText("Quick and easy");
            send.performClick();

            // One send yields one record at the main backend and one at the feedback host.
            waitFor(() -> backend.state().spotFeedback.size() == 1 && feedbackHost.state().feedback.size() == 1, 10000);
            String sent = backend.state().spotFeedback.get(0).toString();
            // The main backend's record is checked as JSON text for the EVSE id, the three ratings
            // and the comment.
            assertTrue(sent, sent.contains("\"evseId\":\"" + SCHLOSSPLATZ_1 + "\"") && sent.contains("\"accessibility\":4")
                    && sent.contains("\"operability\":5") && sent.contains("\"price\":2") && sent.contains("Quick and easy"));
            // A title of 0 only asserts that some dialog is showing after the send.
            latestDialog(0);
        } finally {
            feedbackHost.stop();
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The stand-in on port 18090, where feedback_service_base_url points (waits while another run holds the port). */
    private static BackendServer startFeedbackHost() {
        // Deadline of 60 seconds; each attempt that finds the port busy sleeps 500 ms before
        // retrying.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            try {
                return BackendServer.start(18090);
            } catch (IllegalStateException busy) {
                if (System.currentTimeMillis() > end) {
                    // Past the deadline the last busy exception fails the test.
                    throw busy;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    // An interrupt is turned into an assertion failure instead of being swallowed.
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Logs in, opens the station list from the map and taps the station's row. */
    private ChargingPointDetailsFragment openFromList(String user, String stationName) {
        nav = login(user, "Secret123");
        passConsentGate(nav);
        idleFor(1000); // the map settles its camera (the list searches around it)
        nav.findViewById(R.id.floatingActionButtonStationList).performClick();
        idle();
        // Checks that the view exists first, because the list fragment may not have a view yet
        // right after the click.
        waitFor(() -> currentFragment(nav).getView() != null
                && currentFragment(nav).getView().findViewById(R.id.stationListItems) != null, 5000);
        RecyclerView list = currentFragment(nav).getView().findViewById(R.id.stationListItems);
        waitFor(() -> list.getChildCount() > 0, 10000);
        // Only the rows laid out as children are searched; the first row whose texts contain the
        // name is opened.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(stationName)) {
                list.getChildAt(i).findViewById(R.id.station_item_parent).performClick();
                waitFor(() -> currentFragment(nav) instanceof ChargingPointDetailsFragment, 10000);
                waitForSpots();
                return (ChargingPointDetailsFragment) currentFragment(nav);
            }
        }
        // Reached when no laid-out row matches; the message names the station.
        throw new AssertionError("no list row " + stationName);
    }

    /** Waits until every spot row shows its loaded details and tariff. */
    private void waitForSpots() {
        // A row counts as loaded when its info text is neither empty nor the loading text.
        String loading = context().getString(R.string.android_loading);
        waitFor(() -> {
            RecyclerView spots = currentFragment(nav).getView().findViewById(R.id.recyclerViewSpotList);
            // An empty or missing list returns false, so a station without spots would make the
            // wait time out.
            if (spots == null || spots.getChildCount() == 0) {
                return false;
            }
            for (int i = 0; i < spots.getChildCount(); i++) {
                CharSequence info = ((TextView) spots.getChildAt(i).findViewById(R.id.textViewSpotInfo)).getText();
                if (info.length() == 0 || loading.contentEquals(info)) {
                    return false;
                }
            }
            return true;
        }, 10000);
    }

    private View spotRow(String evseId) {
        RecyclerView spots = currentFragment(nav).getView().findViewById(R.id.recyclerViewSpotList);
        for (int i = 0; i < spots.getChildCount(); i++) {
            View row = spots.getChildAt(i);
            // Compares the whole EVSE id text, so one id that prefixes another cannot match the
            // wrong row.
            if (evseId.contentEquals(((TextView) row.findViewById(R.id.textViewEvseId)).getText())) {
                return row;
            }
        }
        // Fails the test instead of returning null when the spot is not listed.
        throw new AssertionError("no spot row " + evseId);
    }

    /** Taps the spot's start/stop button; returns the confirm dialog it opens. */
    private AlertDialog tapSpot(int title) {
        // The same button starts or stops, so the title argument tells which dialog is expected.
        spotRow(SCHLOSSPLATZ_1).findViewById(R.id.buttonStartCharging).performClick();
        return latestDialog(title);
    }

    /** The message of the error dialog of that type once the activity shows it. */
    private String shownMessage(Class<?> type) {
        // The activity shows error dialogs under the tag "dialog"; the wait also checks the
        // fragment's type.
        waitFor(() -> type.isInstance(nav.getFragmentManager().findFragmentByTag("dialog")), 10000);
        // The message is read from the fragment's arguments, not from the rendered dialog.
        return nav.getFragmentManager().findFragmentByTag("dialog").getArguments().getString("message");
    }

    /** The dialog on screen, with the given title (0: any). */
    private static AlertDialog latestDialog(int title) {
        // Idling first lets a dialog that is being posted appear before it is looked up.
        idle();
        // Robolectric records the most recently created alert dialog; the assertions make sure it
        // exists and is showing.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        assertTrue(dialog.isShowing());
        // A title of 0 skips the title check.
        if (title != 0) {
            assertEquals(context().getString(title), shadowOf(dialog).getTitle().toString());
        }
        return dialog;
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling after the click lets the dialog's follow-up work run before the next assertion.
        idle();
    }

    private BackendState.Process running(String user, String evseId) {
        for (BackendState.Process p : backend.state().processesOf(user)) {
            // Only a process still in progress for that exact EVSE id counts; the first match is
            // returned, null when none.
            if (p.inProgress && p.evseId.equals(evseId)) {
                return p;
            }
        }
        return null;
    }

    private static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow manager returns the notification posted under that id, or null when none is
        // posted, which the tests assert on.
        return shadowOf(manager).getNotification(id);
    }

    /** The notification's inline reply, as the system hands it to StopChargingService. */
    private static void replyToStopService(String text) {
        // Builds the intent the system would deliver for an inline reply: the reply action and the
        // spot's EVSE id under tag_nearest_stations.
        Intent intent = new Intent(context(), StopChargingService.class)
                .setAction("de.velrato.boschsi.chargeandpay.android.station.service.action.REPLY")
                .putExtra("tag_nearest_stations", SCHLOSSPLATZ_1);
        Bundle results = new Bundle();
        results.putCharSequence("de.velrato.boschsi.chargeandpay.android.station.service.extra.STOP", text);
        // addResultsToIntent attaches the reply under the STOP key so that the service can read it
        // back with RemoteInput.
        RemoteInput.addResultsToIntent(new RemoteInput[] {
                new RemoteInput.Builder("de.velrato.boschsi.chargeandpay.android.station.service.extra.STOP").build()}, intent, results);
        // Handled synchronously on the test thread, so the caller only needs to wait for the
        // backend's reaction.
        Robolectric.buildIntentService(StopChargingService.class, intent).create().handleIntent();
    }

    // ------------------------------------------------------------------ screens given no station data

    @Test
    public void screensGivenNoStationOrEvseIdStillOpen() {
        nav = login("anna", "Secret123");
        passConsentGate(nav);
        // the nearest-stations pager with the empty list the map gives it
        NearestTagFragment nearest = new NearestTagFragment();
        Bundle noStations = new Bundle();
        // An empty station string is what the pager receives when there are no stations; the
        // countdown stays disabled and a click on it must not fail.
        noStations.putString("station", "");
        nearest.setArguments(noStations);
        nav.getFragmentManager().beginTransaction().add(R.id.fragment_container, nearest).commit();
        idle();
        assertFalse(nearest.getView().findViewById(R.id.imageViewCountDown).isEnabled());
        nearest.getView().findViewById(R.id.imageViewCountDown).performClick();

        // station details without EVSE ids, and without a station: nothing to start
        StationDetails noIds = new StationDetails();
        noIds.setStation(new Station());
        // Covers details with a station that has no EVSE ids and details with no station; both
        // must disable the start button.
        for (StationDetails details : List.of(noIds, new StationDetails())) {
            Fragment shown = StationDetailsFragment.newInstance(details);
            nav.getFragmentManager().beginTransaction().add(R.id.fragment_container, shown).commit();
            idle();
            assertFalse(shown.getView().findViewById(R.id.btStartCharging).isEnabled());
        }

        // a timer without an EVSE id: reset and a new time
        ChargingTimerFragment timer = ChargingTimerFragment.newInstance();
        nav.getFragmentManager().beginTransaction().add(R.id.fragment_container, timer).commit();
        idle();
        timer.getView().findViewById(R.id.layoutSetTime).performClick();
        // Tapping the time asks to reset first; confirming opens the time picker.
        click(latestDialog(R.string.cs_set_reset), DialogInterface.BUTTON_POSITIVE);
        DialogFragment picker = (DialogFragment) nav.getFragmentManager().findFragmentByTag("time_picker_station");
        click((android.app.TimePickerDialog) picker.getDialog(), DialogInterface.BUTTON_POSITIVE);
        // Accepting the picker's default of 1 h 0 min shows as 01:00:00.
        assertEquals("01:00:00", ((TextView) timer.getView().findViewById(R.id.textViewSetTime)).getText().toString());
    }

    @Test
    public void stationScreenKeepsItsSpotsWhenRecreated() {
        openFromList("anna", "Schlossplatz");
        // recreate() replaces the activity, so nav is updated to the new resumed instance before
        // any lookup.
        nav.recreate();
        // The old instance may still count as resumed for a moment, hence the check that the new
        // one differs from nav.
        advanceUntil(() -> resumedNavigation() != null && resumedNavigation() != nav, 10, 5000);
        nav = resumedNavigation();
        // The details screen is found again by its tag "station" in the new activity.
        RecyclerView spots = nav.getFragmentManager().findFragmentByTag("station").getView().findViewById(R.id.recyclerViewSpotList);
        waitFor(() -> spots.getChildCount() == 2 && texts(spots).containsAll(List.of(SCHLOSSPLATZ_1, "DE*EVC*E0005*2"))
                && spots.getChildAt(0).findViewById(R.id.imageViewAvailability).getVisibility() == View.VISIBLE
                && spots.getChildAt(1).findViewById(R.id.imageViewAvailability).getVisibility() == View.VISIBLE, 10000);
        // the start dialog still starts charging
        View row = spots.getChildAt(texts(spots.getChildAt(0)).contains(SCHLOSSPLATZ_1) ? 0 : 1);
        row.findViewById(R.id.buttonStartCharging).performClick();
        click(latestDialog(R.string.cs_start_charging_title), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> running("anna", SCHLOSSPLATZ_1) != null, 10000);
    }

    // Exercises the adapter directly, without the activity, so one view holder can be bound to
    // different spots in turn.
    @Test
    public void spotRowsShowOnlyTheirOwnSpot() {
        Station station = new Station();
        station.setEvseIds(new String[] {"A", "B"});
        StationDetails details = new StationDetails();
        details.setStation(station);
        SpotDetails a = new SpotDetails();
        a.setEvseId("A");
        a.setStatus("CHARGING");
        a.setChargerCapacityText("22 kW");
        a.setTariff("3.00 EUR per hour");
        a.setPlugTypes(new String[] {"TYPE_2"});
        HashMap<String, SpotDetails> byEvse = new HashMap<>();
        byEvse.put("A", a);
        // A null entry models a spot whose details have not loaded.
        byEvse.put("B", null);
        SpotList spots = new SpotList();
        spots.setHashMapSpotList(byEvse);
        // Marks A as the user's running spot, which makes its row open on bind.
        spots.setRunningSpotList(new ArrayList<>(List.of("A")));
        SpotListAdapter adapter = new SpotListAdapter(context(), details, spots);
        SpotListAdapter.SpotViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context()), 0);
        View row = holder.itemView;

        // the running spot with its tariff opens, and stays open on each later bind
        for (int bind = 0; bind < 3; bind++) {
            adapter.onBindViewHolder(holder, 0);
            assertEquals(View.VISIBLE, row.findViewById(R.id.layoutSpotList).getVisibility());
        }
        // the same holder bound to a spot whose details are not loaded keeps nothing of spot A
        adapter.onBindViewHolder(holder, 1);
        assertEquals("B", ((TextView) row.findViewById(R.id.textViewEvseId)).getText().toString());
        assertNotEquals(View.VISIBLE, row.findViewById(R.id.imageViewAvailability).getVisibility());
        assertNotEquals(View.VISIBLE, row.findViewById(R.id.textViewChargerCapacityLabel).getVisibility());
        assertEquals("", ((TextView) row.findViewById(R.id.textViewChargerCapacity)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.textViewSpotInfo)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.layoutPlugType).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageViewRefresh).getVisibility());
    }

    @Test
    public void startFailingAfterTheScreenWasLeftShowsTheSupportDialog() {
        openFromList("anna", "Schlossplatz");
        backend.state().unavailable.add("authenticated/v4/spot/start/.*");
        tapSpot(R.string.cs_start_charging_title).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Back is pressed right after confirming, before the failed answer arrives.
        nav.onBackPressed(); // the user leaves before the answer
        // The support dialog still appears through the activity's fragment manager although the
        // details screen is gone.
        waitFor(() -> nav.getFragmentManager().findFragmentByTag(ErrorSupportDialog.TAG) != null, 10000);
        assertFalse(currentFragment(nav) instanceof ChargingPointDetailsFragment);
        assertNull(running("anna", SCHLOSSPLATZ_1));
    }

    private static NavigationActivity resumedNavigation() {
        // Scans the activities Robolectric reports as resumed and returns the first
        // NavigationActivity, or null when none is resumed.
        for (android.app.Activity a : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED)) {
            if (a instanceof NavigationActivity) {
                return (NavigationActivity) a;
            }
        }
        return null;
    }
}
