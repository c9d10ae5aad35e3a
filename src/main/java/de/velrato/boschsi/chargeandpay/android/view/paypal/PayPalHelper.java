/*
 * Static entry points for the PayPal SDK: building its configuration, opening the future-payment
 * screen, and starting or stopping PayPalService. The first three entry points check connectivity
 * first. When offline, they post a NameHolder with the no-internet message on the default EventBus
 * instead of acting. startPayPalService builds its configuration through createConfig, so two
 * connectivity checks run one after the other. Stopping the service skips the check.
 */
package de.velrato.boschsi.chargeandpay.android.view.paypal;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bosch.si.boschapp.R;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.paypal.android.sdk.payments.PayPalService;

import de.velrato.boschsi.chargeandpay.android.shared.util.NetworkUtils;
import de.velrato.boschsi.chargeandpay.android.shared.util.UserPreferences;
import de.velrato.boschsi.chargeandpay.android.holder.NameHolder;

import org.greenrobot.eventbus.EventBus;

public final class PayPalHelper {
    public static PayPalConfiguration createConfig(Context context) {
        UserPreferences prefs = new UserPreferences(context);
        // When offline, this returns null after posting the message, so callers must cope with a
        // null configuration.
        if (NetworkUtils.isOnline(context)) {
            String environment = prefs.getPayPalEnvironment();
            String clientId;
            // Any environment other than exactly "live" selects the sandbox client id, including
            // unexpected values. A null environment throws NullPointerException here.
            if (environment.equals("live")) {
                clientId = "YOUR_PAYPAL_LIVE_CLIENT_ID";
            } else {
                clientId = "YOUR_PAYPAL_SANDBOX_CLIENT_ID";
            }
            PayPalConfiguration paypalConfig = new PayPalConfiguration();

            // The stored environment string is passed on unchanged, so it has to be a name the SDK
            // accepts.
            paypalConfig.environment(environment);
            paypalConfig.clientId(clientId);
            paypalConfig.languageOrLocale(prefs.getLanguage());
            paypalConfig.merchantName(context.getString(R.string.android_paypal_merchant_name));
            // Both URIs come from string resources. Uri.parse does not validate them, so a
            // malformed resource still yields a Uri.
            paypalConfig.merchantPrivacyPolicyUri(Uri.parse(context.getString(R.string.android_privacy_policy_url)));
            paypalConfig.merchantUserAgreementUri(Uri.parse(context.getString(R.string.android_terms_of_use_url)));

            return paypalConfig;
        } else {
            EventBus.getDefault().post(new NameHolder(context.getString(R.string.dialog_no_internet)));
            return null;
        }
    }

    public static void startFuturePayment(Fragment fragment, int requestCode) {
        if (NetworkUtils.isOnline(fragment.getActivity())) {
            // The result comes back in the fragment's onActivityResult under the given
            // requestCode.
            fragment.startActivityForResult(new Intent(fragment.getActivity(), PayPalFuturePaymentActivity.class), requestCode);
        } else {
            EventBus.getDefault().post(new NameHolder(fragment.getActivity().getString(R.string.dialog_no_internet)));
        }
    }

    public static void startPayPalService(Context context) {
        if (NetworkUtils.isOnline(context)) {
            Intent paypalServiceIntent = new Intent(context, PayPalService.class);
            // If connectivity drops between this check and the one inside createConfig,
            // createConfig posts the message and returns null. That null is still put as the
            // configuration extra before the service starts.
            paypalServiceIntent.putExtra("com.paypal.android.sdk.paypalConfiguration", createConfig(context));
            context.startService(paypalServiceIntent);
        } else {
            EventBus.getDefault().post(new NameHolder(context.getString(R.string.dialog_no_internet)));
        }
    }

    public static void stopPayPalService(Context context) {
        // Stops the service without a connectivity check. Calling stopService on a service that is
        // not running has no effect.
        context.stopService(new Intent(context, PayPalService.class));
    }
}
