package de.velrato.boschsi.chargeandpay.android.stubs.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;

import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;

import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plain stand-in for PayPal's future-payment screen (a payment service, not rebuilt; tests only):
 * answers the app's pending PayPalFuturePaymentActivity request with "cancelled", unless the test
 * passes an authorization code, which comes back as the SDK's PayPalAuthorization result.
 */
public final class PayPalScreenStandIn {
    private PayPalScreenStandIn() {
    }

    /** Returns false when the app has not opened the PayPal screen; a null code answers "cancelled". */
    public static boolean answer(Activity activity, String authorizationCode) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !PayPalFuturePaymentActivity.class.getName().equals(request.intent.getComponent().getClassName())) {
            return false;
        }
        if (authorizationCode == null) {
            CardScanStandIn.deliver(activity, request.intent, Activity.RESULT_CANCELED, null);
            return true;
        }
        Parcel p = Parcel.obtain();
        p.writeString("sandbox");
        p.writeString(authorizationCode);
        p.writeString(null);
        p.setDataPosition(0);
        PayPalAuthorization authorization = (PayPalAuthorization) PayPalAuthorization.CREATOR.createFromParcel(p);
        p.recycle();
        CardScanStandIn.deliver(activity, request.intent, Activity.RESULT_OK, new Intent().putExtra(PayPalFuturePaymentActivity.EXTRA_RESULT_AUTHORIZATION, authorization));
        return true;
    }
}
