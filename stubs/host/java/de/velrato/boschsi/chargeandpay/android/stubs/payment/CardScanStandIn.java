package de.velrato.boschsi.chargeandpay.android.stubs.payment;

import android.app.Activity;
import android.content.Intent;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/**
 * Stands in for card.io's scan screen, i.e. the camera reading a card (host side, tests only):
 * answers the app's pending CardIOActivity request with the card the test holds up, as card.io
 * does (result RESULT_CARD_INFO, the card under EXTRA_SCAN_RESULT).
 */
public final class CardScanStandIn {
    private CardScanStandIn() {
    }

    /** Returns false when the app has not started a scan. */
    public static boolean scan(Activity activity, String number, int month, int year, String cvv, String holder) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !CardIOActivity.class.getName().equals(request.intent.getComponent().getClassName())) {
            return false;
        }
        // Request options such as EXTRA_REQUIRE_CVV are not read, unlike card.io, which asks only
        // for what they require.
        CreditCard card = new CreditCard(number, month, year, cvv, null, holder);
        deliver(activity, request.intent, CardIOActivity.RESULT_CARD_INFO, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, card));
        return true;
    }

    /**
     * As the OS does around another app's screen: the app's activity (with its fragments) is paused
     * and stopped, restarted, gets the result, and is resumed (the SDK 35 activity's own perform* steps).
     */
    static void deliver(Activity activity, Intent request, int resultCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(activity, "performPause");
        ReflectionHelpers.callInstanceMethod(activity, "performStop", from(boolean.class, false), from(String.class, "stand-in"));
        ReflectionHelpers.callInstanceMethod(activity, "performRestart", from(boolean.class, true));
        shadowOf(activity).receiveResult(request, resultCode, data);
        ReflectionHelpers.callInstanceMethod(activity, "performResume", from(boolean.class, false), from(String.class, "stand-in"));
    }
}
