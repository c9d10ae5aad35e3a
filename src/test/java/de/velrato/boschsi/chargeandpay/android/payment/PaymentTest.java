/*
 * Covers the payment screen reached from the drawer after logging in and passing the consent gate.
 * Tests change the backend's user data before logging in, drive the app with taps, long presses,
 * key-by-key typing and dialog buttons, and then compare the shown rows and the backend state.
 * top, rows, confirm and add all use the activity that openPayment sets, so openPayment must run
 * before them in each test. 3-D Secure and PayPal are answered through helper objects that act on
 * the shown WebView or on the activity. The last test checks the list adapter on its own, with no
 * screen.
 */
package de.velrato.boschsi.chargeandpay.android.payment;

import static de.velrato.boschsi.chargeandpay.android.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bosch.si.boschapp.R;
import com.google.android.material.textfield.TextInputLayout;

import de.velrato.boschsi.chargeandpay.android.NavigationActivity;
import de.velrato.boschsi.chargeandpay.android.info.ExternalWebViewFragment;
import de.velrato.boschsi.chargeandpay.android.payment.adapter.PaymentOptionAdapter;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.adyen.PaymentOption;
import de.velrato.boschsi.chargeandpay.android.stubs.backend.BackendServer;
import de.velrato.boschsi.chargeandpay.android.stubs.backend.BackendState;
import de.velrato.boschsi.chargeandpay.android.stubs.device.ShadowDeviceAbsSpinner;
import de.velrato.boschsi.chargeandpay.android.stubs.maps.MapRendererStandIn;
import de.velrato.boschsi.chargeandpay.android.stubs.payment.CardScanStandIn;
import de.velrato.boschsi.chargeandpay.android.stubs.payment.PayPalScreenStandIn;
import de.velrato.boschsi.chargeandpay.android.stubs.web.WebPageStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Payment options (J19), adding a credit card with 3-D Secure (J20), linking PayPal (J21). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDeviceAbsSpinner.class, MapRendererStandIn.ShadowFusedLocationProviderClient.class})
public class PaymentTest {
    private BackendServer backend;
    // Set by openPayment; top, confirm, add and the PayPal answers read it, so it is null until
    // openPayment has run.
    private NavigationActivity activity;

    @Before
    public void setUp() {
        backend = startBackend();
        MapRendererStandIn.install(context());
    }

    @After
    public void after() {
        tearDown();
    }

    private BackendState.User user(String id) {
        // Returns the backend's live user object, so a change made before openPayment decides what
        // the app loads. It throws AssertionError when no user has that id.
        for (BackendState.User u : backend.state().users) if (u.userId.equals(id)) return u;
        throw new AssertionError("no user " + id);
    }

    private Fragment top() {
        return currentFragment(activity);
    }

    /** Logs in as anna and opens "payment" from the drawer; waits for the loaded list. */
    private void openPayment() {
        activity = login("anna", "Secret123");
        passConsentGate(activity);
        clickDrawerEntry(activity, context().getString(R.string.menu_payment));
        // The add button becoming visible is taken as the sign that the list finished loading.
        waitFor(() -> top() instanceof PaymentFragment && top().getView() != null
                && top().getView().findViewById(R.id.floatingActionButtonAdd).getVisibility() == View.VISIBLE, 10000);
    }

    private List<String> rows(int listId) {
        // Only the children attached to the RecyclerView are read, so rows scrolled out of view
        // would be missing; " *" marks the row whose default icon is visible.
        RecyclerView list = top().getView().findViewById(listId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(((TextView) row.findViewById(R.id.cardNumber)).getText()
                    + (row.findViewById(R.id.imageViewDefault).getVisibility() == View.VISIBLE ? " *" : ""));
        }
        return out;
    }

    private static String card(String name) {
        return String.format(context().getString(R.string.format_card), name);
    }

    /** A finger on a row: a tap (confirmed after the double-tap time) or a long press. */
    private void touch(int listId, int index, boolean longPress) {
        RecyclerView list = top().getView().findViewById(listId);
        View row = list.getChildAt(index);
        // The touch point is the row's centre. Both events share the down time t, and UP carries
        // the current time, so a long press really spans the wait between them.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger is held 50 ms past the long-press timeout, so the long press fires before
        // ACTION_UP.
        if (longPress) idleFor(ViewConfiguration.getLongPressTimeout() + 50);
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idleFor(ViewConfiguration.getDoubleTapTimeout() + 50);
    }

    /** Answers the app's open dialog (tag "dialog") with its positive button; returns its message. */
    private String confirm() {
        DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        assertNotNull("no dialog", f);
        AlertDialog d = (AlertDialog) f.getDialog();
        // The message is read before the click because the positive button dismisses the dialog.
        String message = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }

    /** The add button, then the entry of the payment options dialog. */
    private void add(int option) {
        top().getView().findViewById(R.id.floatingActionButtonAdd).performClick();
        idle();
        // The options dialog is tagged with the payment_selection string, and an entry is chosen
        // by comparing its text with the option's string.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(context().getString(R.string.payment_selection));
        ListView list = dialog.getDialog().findViewById(R.id.listPaymentOptions);
        String wanted = context().getString(option);
        for (int i = 0; i < list.getCount(); i++) {
            if (wanted.equals(list.getItemAtPosition(i))) list.performItemClick(list.getChildAt(i), i, i);
        }
        idle();
    }

    private EditText field(int id) {
        return ((TextInputLayout) top().getView().findViewById(id)).getEditText();
    }

    /** Types key by key, as the keyboard does, so the app's input watchers run on every character. */
    private void type(int id, String text) {
        EditText field = field(id);
        // Appending one character at a time differs from setText, which would hand the whole text
        // to the watchers as one change, as the formatting checks below rely on.
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
        idle();
    }

    private void typeCard(String holder, String number, String expiry, String cvc) {
        type(R.id.cardHolderName, holder);
        type(R.id.cardNumber, number);
        type(R.id.cardExpiry, expiry);
        type(R.id.cardCvc, cvc);
    }

    private View addButton() {
        return top().getView().findViewById(R.id.buttonAdd);
    }

    private WebPageStandIn issuerPage() throws Exception {
        // The external web view is opened in response to the add request, so the test polls for it
        // before reading its WebView.
        waitFor(() -> top() instanceof ExternalWebViewFragment, 10000);
        WebView web = top().getView().findViewById(R.id.webviewExternal);
        return WebPageStandIn.open(web);
    }

    @Test
    public void optionsAreListedSetDefaultAndDeleted() {
        BackendState.PaymentOption paypal = new BackendState.PaymentOption();
        paypal.type = "PAYPAL";
        paypal.displayName = "PayPal (anna@example.org)";
        paypal.paymentOptionId = "PO-2";
        // The PayPal option is added to the backend before logging in, so the loaded list already
        // shows it under id PO-2.
        user("anna").paymentOptions.add(paypal);

        openPayment();
        assertEquals(List.of(card("Credit card 1") + " *"), rows(R.id.recyclerViewCard));
        assertEquals(List.of("PayPal (anna@example.org)"), rows(R.id.recyclerViewPaypal));

        // A plain tap on the PayPal row asks to make it the default. After confirming, the
        // backend's default becomes PO-2 and the card row loses its mark.
        touch(R.id.recyclerViewPaypal, 0, false);
        assertEquals(context().getString(R.string.payment_confirm_set_default), confirm());
        waitFor(() -> rows(R.id.recyclerViewPaypal).equals(List.of("PayPal (anna@example.org) *")), 10000);
        assertEquals("PO-2", user("anna").defaultPaymentOptionId);
        assertEquals(List.of(card("Credit card 1")), rows(R.id.recyclerViewCard));

        // A long press selects the card and shows the delete action in the toolbar; after the
        // delete is confirmed, only the PayPal option stays in the backend.
        touch(R.id.recyclerViewCard, 0, true);
        Toolbar toolbar = top().getView().findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_delete_card).isVisible());
        toolbar.findViewById(R.id.action_delete_card).performClick();
        idle();
        assertEquals(context().getString(R.string.payment_confirm_delete), confirm());
        waitFor(() -> user("anna").paymentOptions.size() == 1 && rows(R.id.recyclerViewCard).isEmpty(), 10000);
        assertEquals("PO-2", user("anna").paymentOptions.get(0).paymentOptionId);
    }

    @Test
    public void typedCardIsAddedAfter3dSecure() throws Exception {
        openPayment();
        add(R.string.payment_credit_card);
        assertTrue(top() instanceof AddCardFragment);
        typeCard("Anna Muster", "4111111111111111", "1229", "737");
        // The watchers group the number in blocks of four and turn "1229" into "12/29" while it is
        // typed.
        assertEquals("4111 1111 1111 1111", field(R.id.cardNumber).getText().toString());
        assertEquals("12/29", field(R.id.cardExpiry).getText().toString());
        assertTrue(addButton().performClick());

        WebPageStandIn page = issuerPage();
        // The page must already name the card as "Credit card 2", the name the list shows once the
        // card is added.
        assertTrue(page.html(), page.html().contains("Credit card 2"));
        page.submit("AUTHORISED");
        idle();
        assertEquals(context().getString(R.string.credit_card_added_success), confirm());
        waitFor(() -> top() instanceof PaymentFragment
                && rows(R.id.recyclerViewCard).equals(List.of(card("Credit card 1") + " *", card("Credit card 2"))), 10000);
    }

    @Test
    public void scannedFirstCardIsAddedWithout3dSecure() {
        // With no options and no default, the empty-list text shows. The first card is then added
        // without any 3-D Secure step, since pending3ds stays empty.
        user("anna").paymentOptions.clear();
        user("anna").defaultPaymentOptionId = null;
        openPayment();
        assertEquals(View.VISIBLE, top().getView().findViewById(R.id.textViewNoPaymentOption).getVisibility());
        add(R.string.payment_credit_card);
        // The camera permission is granted before the scan icon is clicked, so the app opens the
        // scanner instead of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        top().getView().findViewById(R.id.imageViewScanCardCamera).performClick();
        // The scan gives month 10 and year 2030, which the expiry field shows as "10/30".
        assertTrue(CardScanStandIn.scan(activity, "5555555555554444", 10, 2030, "737", "Anna Muster"));
        idle();
        assertEquals("Anna Muster", field(R.id.cardHolderName).getText().toString());
        assertEquals("10/30", field(R.id.cardExpiry).getText().toString());
        assertTrue(addButton().isEnabled());
        addButton().performClick();

        waitFor(() -> top() instanceof PaymentFragment && rows(R.id.recyclerViewCard).equals(List.of(card("Credit card 1") + " *")), 10000);
        assertTrue(backend.state().pending3ds.isEmpty());
    }

    @Test
    public void wrongNumberOrPastExpiryKeepsAddDisabledAndRefused3dSecureStoresNothing() throws Exception {
        openPayment();
        add(R.string.payment_credit_card);
        // The error colour is read from resources so the field colours can be compared as ints.
        int error = ContextCompat.getColor(context(), R.color.color_error);

        typeCard("Anna Muster", "4111111111111112", "1229", "737");   // Luhn check digit wrong
        assertEquals(error, field(R.id.cardNumber).getCurrentTextColor());
        assertFalse(addButton().isEnabled());
        // The field is cleared before retyping, so the watchers run over the new number from its
        // first character.
        field(R.id.cardNumber).setText("");
        type(R.id.cardNumber, "4111111111111111");
        assertTrue(addButton().isEnabled());

        field(R.id.cardExpiry).setText("");
        type(R.id.cardExpiry, "0125");                                // January 2025 is past
        // The past date is still formatted as "01/25", but it is coloured as an error and keeps
        // Add disabled.
        assertEquals("01/25", field(R.id.cardExpiry).getText().toString());
        assertEquals(error, field(R.id.cardExpiry).getCurrentTextColor());
        assertFalse(addButton().isEnabled());
        field(R.id.cardExpiry).setText("");
        type(R.id.cardExpiry, "13");                                  // no month 13
        // Typing "13" leaves the field empty, since no month 13 exists, so the next digits start a
        // fresh date.
        assertEquals("", field(R.id.cardExpiry).getText().toString());
        type(R.id.cardExpiry, "1229");
        assertTrue(addButton().performClick());

        WebPageStandIn page = issuerPage();
        // A CANCELLED answer brings the decline message, keeps AddCardFragment on top and leaves
        // the backend with its single option.
        page.submit("CANCELLED");
        idle();
        assertEquals("3-D Secure authentication was declined", confirm());
        assertTrue(top() instanceof AddCardFragment);
        assertEquals(1, user("anna").paymentOptions.size());
    }

    @Test
    public void payPalCancelledStoresNothingAndLinkedWithItsCode() {
        openPayment();
        add(R.string.payment_paypal);
        assertTrue(top() instanceof PaypalMessageFragment);
        top().getView().findViewById(R.id.ButtonPaypalOk).performClick();
        idle();
        // A null answer cancels the PayPal screen: the app returns to the list and the backend
        // still holds one option.
        assertTrue(PayPalScreenStandIn.answer(activity, null));
        idle();
        assertTrue(top() instanceof PaymentFragment);
        assertEquals(1, user("anna").paymentOptions.size());

        add(R.string.payment_paypal);
        top().getView().findViewById(R.id.ButtonPaypalOk).performClick();
        idle();
        // With an authorisation code the account is linked, and the PayPal list shows the name the
        // backend gives it.
        assertTrue(PayPalScreenStandIn.answer(activity, "AUTH-CODE-1"));
        waitFor(() -> top().getView().findViewById(R.id.recyclerViewPaypal).isShown()
                && rows(R.id.recyclerViewPaypal).equals(List.of("PayPal (anna@example.org)")), 10000);
    }

    @Test
    public void reboundRowShowsTheDefaultMarkOnlyForTheDefaultOption() {
        List<PaymentOption> options = new ArrayList<>();
        for (String id : new String[]{"PO-1", "PO-2"}) {
            PaymentOption option = new PaymentOption();
            option.setType("VISA");
            option.setDisplayName("Card " + id);
            option.setPaymentOptionId(id);
            options.add(option);
        }
        // The adapter is given PO-1 as the default id. One view holder is bound first to PO-1 and
        // then to PO-2, so the second bind must hide the mark set by the first.
        PaymentOptionAdapter adapter = new PaymentOptionAdapter(context(), options, "PO-1");
        PaymentOptionAdapter.PaymentOptionViewHolder row = adapter.createViewHolder(new FrameLayout(context()), 0);
        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.imageViewDefault).getVisibility());
        adapter.bindViewHolder(row, 1); // the same row reused for the next option, as on scrolling
        assertEquals(View.GONE, row.itemView.findViewById(R.id.imageViewDefault).getVisibility());
    }
}
