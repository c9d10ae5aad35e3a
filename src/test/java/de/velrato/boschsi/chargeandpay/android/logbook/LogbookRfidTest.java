/*
 * Robolectric tests that sign in through the login screen, open the logbook and the RFID card
 * screens from the drawer, and compare what they show with the state held by BackendServer. Tests
 * change that state (progress flags, EVSE ids, mileages, extra processes, consumption strings)
 * before signing in, so the screens load the changed data, and they read the state back after UI
 * actions to check what was saved. Helpers poll with advanceUntil until a fragment is resumed or a
 * dialog tagged "dialog" is showing, and search view trees depth-first for visible texts and
 * buttons. Only the scan test grants camera permission and installs the QR camera helper.
 */
package de.velrato.boschsi.chargeandpay.android.logbook;

import static de.velrato.boschsi.chargeandpay.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bosch.si.boschapp.R;
import com.google.android.material.textfield.TextInputLayout;

import de.velrato.boschsi.chargeandpay.android.NavigationActivity;
import de.velrato.boschsi.chargeandpay.android.dialog.ReminderInputDialog;
import de.velrato.boschsi.chargeandpay.android.rfid.BoschScanFragment;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ChargingProcess;
import de.velrato.boschsi.chargeandpay.android.station.fragment.ChargingPointDetailsFragment;
import de.velrato.boschsi.chargeandpay.android.rfid.CloseIconAddRfidFragment;
import de.velrato.boschsi.chargeandpay.android.rfid.RfidCardListFragment;
import de.velrato.boschsi.chargeandpay.android.rfid.ScanFragmentBase;
import de.velrato.boschsi.chargeandpay.android.stubs.backend.BackendServer;
import de.velrato.boschsi.chargeandpay.android.stubs.backend.BackendState;
import de.velrato.boschsi.chargeandpay.android.stubs.camera.QrCameraStandIn;
import de.velrato.boschsi.chargeandpay.android.stubs.device.ShadowDeviceAbsSpinner;
import de.velrato.boschsi.chargeandpay.android.stubs.maps.MapRendererStandIn;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J16 logbook with totals and company mileage, J17 RFID cards list and delete, J18 add a card typed or scanned. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceAbsSpinner.class, MapRendererStandIn.ShadowFusedLocationProviderClient.class})
public class LogbookRfidTest {

    // Kept from startBackend so tests can read and change its state directly.
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = startBackend();
        MapRendererStandIn.install(context());
    }

    @After
    public void after() {
        tearDown();
    }

    // ------------------------------------------------------------------ J16 logbook

    @Test
    public void logbookListsTheProcessesWithCountAndKwhSum() {
        NavigationActivity nav = signIn("anna");
        RecyclerView list = openLogbook(nav);

        View root = currentFragment(nav).getView();
        idleFor(1600); // the counters animate up to their values
        // This user has three processes.
        assertEquals("3", ((TextView) root.findViewById(R.id.header_transactions_value)).getText().toString());
        // 23.83 + 44.00 + 33.33 kWh, rounded
        assertEquals("101", ((TextView) root.findViewById(R.id.header_energy_value)).getText().toString());

        // The adapter count covers all processes, laid out or not.
        assertEquals(3, list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows that are currently laid out get unfolded.
            list.getChildAt(i).findViewById(R.id.arrow).performClick(); // unfolds kWh and price
        }
        List<String> shown = texts(list);
        // One of the processes is refunded, and its row shows the refunded status text.
        assertTrue(shown.toString(), shown.contains(nav.getString(R.string.logbook_transaction_REFUNDED)));
        // Each process's raw backend strings must appear verbatim in the list.
        for (BackendState.Process p : backend.state().processesOf("anna")) {
            assertTrue(p.id + " " + shown, shown.contains(p.consumptionInKwh));
            assertTrue(p.id + " " + shown, shown.contains(p.amount));
            assertTrue(p.id + " " + shown, shown.contains(p.city));
            assertTrue(p.id + " " + shown, shown.contains(p.cpoName));
        }
    }

    @Test
    public void companyUserSavesTheMissingMileageThroughTheDialog() {
        // A company user's logbook asks for missing mileage.
        NavigationActivity nav = signIn("conny");
        RecyclerView list = openLogbook(nav);
        // findText matches only visible TextViews, so a hidden prompt counts as missing.
        TextView missing = findText(list, nav.getString(R.string.provide_mileage_cc));
        assertNotNull("missing mileage shown: " + texts(list), missing);

        missing.performClick();
        ReminderInputDialog dialog = shownDialog(nav, ReminderInputDialog.class);
        Dialog shown = dialog.getDialog();
        EditText input = shown.findViewById(R.id.dialog_input);
        Button save = findButton(shown.getWindow().getDecorView(), nav.getString(R.string.txt_save));
        assertNotNull("save button", save);
        // Save stays disabled until the input is valid.
        assertFalse("save before typing", save.isEnabled());

        input.setText("45500");
        save.performClick();
        // Saving is asynchronous, so poll until the backend records the mileage on CP-4.
        advanceUntil(() -> "45500".equals(process("CP-4").vehicleMileage), 100, 10000);
        // The row then shows the formatted mileage instead of the prompt.
        String saved = nav.getString(R.string.logbook_mileage_cc, "45500");
        advanceUntil(() -> findText(list, saved) != null, 100, 5000);
        assertNull(findText(list, nav.getString(R.string.provide_mileage_cc)));
        // a saved mileage asks for no entry any more
        findText(list, saved).performClick();
        // A saved mileage row opens no dialog, so no fragment tagged "dialog" exists.
        idle();
        assertNull(nav.getFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void mileageDialogAcceptsOnlyAPositiveWholeNumberThatFitsAnInt() {
        NavigationActivity nav = signIn("conny");
        RecyclerView list = openLogbook(nav);
        findText(list, nav.getString(R.string.provide_mileage_cc)).performClick();
        Dialog shown = shownDialog(nav, ReminderInputDialog.class).getDialog();
        EditText input = shown.findViewById(R.id.dialog_input);
        Button save = findButton(shown.getWindow().getDecorView(), nav.getString(R.string.txt_save));

        // Each pair is an input and whether Save should be enabled: empty, zero and non-digit
        // inputs are refused, 2147483648 is one above Integer.MAX_VALUE and cannot fit an int, and
        // 2147483647 is the largest accepted value.
        String[][] cases = {{"12", "true"}, {"", "false"}, {"0", "false"}, {"12a", "false"},
                {"2147483648", "false"}, {"2147483647", "true"}};
        for (String[] c : cases) {
            input.setText(c[0]);
            // The enabled state is recomputed after each setText.
            assertEquals("'" + c[0] + "'", Boolean.parseBoolean(c[1]), save.isEnabled());
        }
        // Typing alone sends nothing, so the backend value for CP-4 stays "-1".
        assertEquals("-1", process("CP-4").vehicleMileage);
    }

    @Test
    public void runningProcessOpensItsStationAndACardStartedOneNamesTheCard() {
        process("CP-1").inProgress = true;
        process("CP-3").inProgress = true;
        // With an empty EVSE id, tapping the running CP-3 is expected to name the card instead of
        // opening a station.
        process("CP-3").evseId = "";
        NavigationActivity nav = signIn("anna");
        RecyclerView list = openLogbook(nav);
        // newest first: CP-3 (started with the card), CP-2, CP-1 (at its charging point)
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.charging).getVisibility());
        // Only running processes show the charging indicator.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.charging).getVisibility());

        list.getChildAt(0).findViewById(R.id.logbook_parent).performClick();
        // The message is formatted with the user's card number.
        assertEquals(nav.getString(R.string.android_process_started_via_rfid_card, "04A1B2C3D4E5F6"), dialogMessage());

        list.getChildAt(2).findViewById(R.id.logbook_parent).performClick();
        // A running process with an EVSE id opens the charging point details in a fragment tagged
        // "station".
        advanceUntil(() -> nav.getFragmentManager().findFragmentByTag("station") != null, 100, 10000);
        assertTrue(nav.getFragmentManager().findFragmentByTag("station") instanceof ChargingPointDetailsFragment);
    }

    // ------------------------------------------------------------------ J17 RFID cards

    @Test
    public void rfidListShowsTheCardsAndDeletesOneAfterConfirm() {
        NavigationActivity nav = signIn("anna");
        ListView cards = openRfidList(nav);
        // The user starts with exactly one card.
        assertEquals(1, cards.getAdapter().getCount());
        assertTrue(texts(cards).contains("04A1B2C3D4E5F6"));

        cards.getChildAt(0).findViewById(R.id.imageViewDeleteCard).performClick();
        // Deleting asks first, in a dialog fragment.
        AlertDialog confirm = (AlertDialog) shownDialog(nav, DialogFragment.class).getDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains(nav.getString(R.string.rfid_dialog_delete_card)));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Wait until both the backend has dropped the card and the list adapter is empty.
        advanceUntil(() -> backend.state().user("anna").rfids.isEmpty() && cards.getAdapter().getCount() == 0, 100, 10000);
        View root = currentFragment(nav).getView();
        // With no cards left, the label switches to the not-registered text.
        assertEquals(nav.getString(R.string.rfid_not_registered),
                ((TextView) root.findViewById(R.id.textViewRFIDLabel)).getText().toString());
    }

    // ------------------------------------------------------------------ J18 add a card

    @Test
    public void typedCardIsTrimmedAddedAndListedWithTheCompanyText() {
        NavigationActivity nav = signIn("conny");
        openRfidList(nav);
        CloseIconAddRfidFragment add = openAddCard(nav);

        // Leading and trailing spaces are expected to be trimmed before sending.
        rfidField(add).setText("  04CAFE0001 ");
        add.getView().findViewById(R.id.buttonAddRFID).performClick();

        // After adding, the app returns to the card list screen.
        advanceUntil(() -> currentFragment(nav) instanceof ScanFragmentBase && currentFragment(nav).isResumed(), 100, 10000);
        // List.of equality is order-sensitive: the new card comes after the existing one.
        assertEquals(List.of("0499AA77BB1122", "04CAFE0001"), backend.state().user("conny").rfids);
        // The company user gets the company variant of the success text.
        assertEquals(nav.getString(R.string.rfid_sucess_desc_cc), dialogMessage());
        ListView cards = currentFragment(nav).getView().findViewById(R.id.listViewRFID);
        advanceUntil(() -> cards.getAdapter().getCount() == 2, 100, 10000);
        assertTrue(texts(cards).contains("04CAFE0001"));
    }

    @Test
    public void emptyCardNumberIsRefusedWithoutARequest() {
        NavigationActivity nav = signIn("anna");
        openRfidList(nav);
        CloseIconAddRfidFragment add = openAddCard(nav);

        // Only spaces, which trim to an empty number.
        rfidField(add).setText("   ");
        add.getView().findViewById(R.id.buttonAddRFID).performClick();
        idle();

        // The empty-number dialog appears, the add screen stays current, and the backend list is
        // unchanged.
        assertEquals(nav.getString(R.string.empty_rfid), dialogMessage());
        assertSame(add, currentFragment(nav));
        assertEquals(List.of("04A1B2C3D4E5F6"), backend.state().user("anna").rfids);
    }

    @Test
    public void scannedUrlQrCodeGivesItsCParameterAsTheCardNumber() {
        // Permission is granted before the scan so the scan screen has no request to make.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QrCameraStandIn.install();
        NavigationActivity nav = signIn("anna");
        openRfidList(nav);
        CloseIconAddRfidFragment add = openAddCard(nav);

        add.getView().findViewById(R.id.imageViewScan).performClick();
        advanceUntil(() -> currentFragment(nav) instanceof BoschScanFragment && currentFragment(nav).isResumed(), 100, 5000);
        // Only the value of the c query parameter becomes the card number; the other parameter is
        // ignored.
        QrCameraStandIn.scan(currentFragment(nav), "https://charge.example.com/rfid?c=04BEEF0042&x=1");

        advanceUntil(() -> currentFragment(nav) == add, 100, 5000);
        idleFor(1100); // the scanned number is written into the field after a second
        assertEquals("04BEEF0042", rfidField(add).getText().toString());

        add.getView().findViewById(R.id.buttonAddRFID).performClick();
        advanceUntil(() -> backend.state().user("anna").rfids.contains("04BEEF0042"), 100, 10000);
        advanceUntil(() -> currentFragment(nav) instanceof ScanFragmentBase, 100, 5000);
        // A user without company invoicing gets the plain success text.
        assertEquals(nav.getString(R.string.rfid_sucess_desc), dialogMessage());
    }

    // ------------------------------------------------------------------ helpers

    private BackendState.Process process(String id) {
        // Linear search; a missing id throws AssertionError carrying that id, so the test fails
        // naming the process.
        for (BackendState.Process p : backend.state().processes) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        throw new AssertionError(id);
    }

    /** Logs in through the login screen and waits out the consent gate, as a user does. */
    private static NavigationActivity signIn(String user) {
        NavigationActivity nav = login(user, "Secret123");
        passConsentGate(nav);
        return nav;
    }

    private static void openFromDrawer(NavigationActivity nav, int label) {
        clickDrawerEntry(nav, nav.getString(label));
    }

    private static RecyclerView openLogbook(NavigationActivity nav) {
        openFromDrawer(nav, R.string.menu_logbook);
        advanceUntil(() -> currentFragment(nav) instanceof LogbookFragment2 && currentFragment(nav).isResumed(), 100, 5000);
        RecyclerView list = currentFragment(nav).getView().findViewById(R.id.lv);
        // Wait until the list is visible and has at least one laid-out row; a user with no
        // processes would make this poll run out.
        advanceUntil(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0, 100, 10000);
        return list;
    }

    private static ListView openRfidList(NavigationActivity nav) {
        openFromDrawer(nav, R.string.rfid_card);
        advanceUntil(() -> currentFragment(nav) instanceof ScanFragmentBase && currentFragment(nav).isResumed(), 100, 5000);
        ListView cards = currentFragment(nav).getView().findViewById(R.id.listViewRFID);
        View label = currentFragment(nav).getView().findViewById(R.id.textViewRFIDLabel);
        // The method returns only after the label becomes visible.
        advanceUntil(() -> label.getVisibility() == View.VISIBLE, 100, 10000);
        return cards;
    }

    /** The list's toolbar "add" item. */
    private static CloseIconAddRfidFragment openAddCard(NavigationActivity nav) {
        Toolbar toolbar = currentFragment(nav).getView().findViewById(R.id.toolbar);
        // The toolbar's add item is triggered by id; true means it was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.itemAddRFID, 0));
        advanceUntil(() -> currentFragment(nav) instanceof CloseIconAddRfidFragment && currentFragment(nav).isResumed(), 100, 5000);
        return (CloseIconAddRfidFragment) currentFragment(nav);
    }

    private static EditText rfidField(Fragment add) {
        // The id belongs to a TextInputLayout; the text lives in its EditText.
        return ((TextInputLayout) add.getView().findViewById(R.id.editTextRFID)).getEditText();
    }

    private static <T extends DialogFragment> T shownDialog(Activity activity, Class<T> type) {
        // Dialogs are looked up by the tag "dialog": wait until a fragment of the wanted type
        // holds it, then require its dialog to be showing.
        advanceUntil(() -> type.isInstance(activity.getFragmentManager().findFragmentByTag("dialog")), 100, 5000);
        T dialog = type.cast(activity.getFragmentManager().findFragmentByTag("dialog"));
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    private static TextView findText(View view, String text) {
        // Matches only a visible TextView whose whole text equals `text`; the search is
        // depth-first with the root first, and the first match wins.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Button findButton(View root, String text) {
        TextView view = findText(root, text);
        // Returns null both when no text matches and when the match is not a Button.
        return view instanceof Button ? (Button) view : null;
    }

    @Test
    public void logbookSumsAConsumptionWithASpaceAsThousandsSeparator() {
        // The first process's consumption becomes "1 234,56 kWh": a space as thousands separator,
        // a comma as decimal mark, and a unit suffix.
        backend.state().processesOf("anna").stream().filter(p -> p.consumptionInKwh.equals("23.83")).findFirst().get().consumptionInKwh = "1 234,56 kWh";
        NavigationActivity nav = signIn("anna");
        openLogbook(nav);
        idleFor(1600);
        // 1234.56 + 44.00 + 33.33 kWh, rounded
        assertEquals("1312", ((TextView) currentFragment(nav).getView().findViewById(R.id.header_energy_value)).getText().toString());
    }

    // ------------------------------------------------------------------ mends

    @Test
    public void scrolledLogbookRowsShowOnlyTheirOwnMileageAndStrikeThrough() {
        // Fourteen extra processes make the list long enough to scroll and to recycle rows.
        for (int i = 1; i <= 14; i++) {
            BackendState.Process p = new BackendState.Process();
            p.userId = "conny";
            p.id = "CP-O" + i;
            p.evseId = "DE*EVC*E0007*1";
            p.startDate = String.format("2024-01-%02dT10:00:00+0100", i);
            p.duration = "PT1H0M0S";
            p.consumptionInKwh = "10.00";
            p.amount = "4.50";
            // Even-numbered processes are refunded and odd ones are company invoiced, so
            // neighbouring rows differ.
            p.paymentStatus = i % 2 == 0 ? "REFUNDED" : "COMPANY_INVOICING";
            p.vehicleMileage = i > 7 ? String.valueOf(40000 + i) : null; // the oldest have no mileage
            backend.state().processes.add(p);
        }
        NavigationActivity nav = signIn("conny");
        RecyclerView list = openLogbook(nav);
        List<ChargingProcess> processes = ((LogbookFragment) currentFragment(nav)).chargingProcesses;
        // Up to 60 steps of 80 pixels; at every step each laid-out row is checked against the
        // process at its own adapter position, so anything left over from a row's earlier process
        // shows up.
        for (int step = 0; step < 60; step++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                ChargingProcess p = processes.get(list.getChildAdapterPosition(row));
                assertEquals(p.getId(), p.getVehicleMileage() != null,
                        row.findViewById(R.id.logbook_mileage_parent).getVisibility() == View.VISIBLE);
                int flags = ((TextView) row.findViewById(R.id.price)).getPaintFlags();
                // Strike-through only for refunded prices; the anti-alias flag must stay set
                // whatever the strike-through flag is.
                assertEquals(p.getId(), "REFUNDED".equals(p.getPaymentStatus()), (flags & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
                assertTrue(p.getId(), (flags & Paint.ANTI_ALIAS_FLAG) != 0);
            }
            // Stop once the list cannot scroll any further down.
            if (!list.canScrollVertically(1)) {
                break;
            }
            list.scrollBy(0, 80);
            idle();
        }
        // The last laid-out row is the last process, which proves the scrolling reached the end.
        assertEquals(processes.size() - 1, list.getChildAdapterPosition(list.getChildAt(list.getChildCount() - 1)));
    }

    @Test
    public void rfidListFromItsFactoryWithoutArgumentsOpens() {
        NavigationActivity nav = signIn("anna");
        // The fragment comes straight from its no-argument factory and is put into the container
        // without the drawer.
        nav.getFragmentManager().beginTransaction().replace(R.id.fragment_container, RfidCardListFragment.newInstance()).commit();
        advanceUntil(() -> currentFragment(nav) instanceof ScanFragmentBase && currentFragment(nav).isResumed(), 100, 5000);
        ListView cards = currentFragment(nav).getView().findViewById(R.id.listViewRFID);
        // Even without arguments, the fragment loads the user's single card.
        advanceUntil(() -> cards.getAdapter().getCount() == 1, 100, 10000);
    }
}
