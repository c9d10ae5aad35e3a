/*
 * Checks INTERNET and then ACCESS_NETWORK_STATE through ContextCompat and returns false as soon as
 * one is not granted; true only when both are granted.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/** Checks the permissions the app needs before it starts: network access. */
public final class PermissionUtils {
    public static boolean hasPermissions(Context context) {
        // Further permissions added to this array are checked in the same all-or-nothing way.
        for (String permission : new String[]{Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE}) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
