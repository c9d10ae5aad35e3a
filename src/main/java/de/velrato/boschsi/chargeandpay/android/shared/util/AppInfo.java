package de.velrato.boschsi.chargeandpay.android.shared.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** Facts about the installed app and the device's defaults. */
public final class AppInfo {
    /** The installed version name, "" when the package manager does not know it. */
    public static String getVersionName(Context context) {
        try {
            // versionName can be null, so callers always get a string.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppName(Context context) {
        // loadLabel falls back to the package name when no label is set.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** Country of the app's current locale, e.g. "DE". */
    public static String getDefaultCountry(Context context) {
        // Empty when the locale has no country.
        return AppHelper.getLocale(context).getCountry();
    }
}
