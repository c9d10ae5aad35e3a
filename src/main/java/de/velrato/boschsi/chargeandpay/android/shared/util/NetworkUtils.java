/*
 * Reports whether the device's active network is connected or still connecting.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtils {

    public static boolean isOnline(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        // With no active network, the result is false instead of a null dereference.
        if (cm.getActiveNetworkInfo() == null) {
            return false;
        }

        return cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }
}
