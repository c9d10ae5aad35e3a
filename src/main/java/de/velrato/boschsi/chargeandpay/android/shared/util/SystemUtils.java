package de.velrato.boschsi.chargeandpay.android.shared.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/** Device facts and system intents. */
public final class SystemUtils {
    public static String getOsVersion() {
        // The user-visible release string, not the API level.
        return Build.VERSION.RELEASE;
    }

    /** Language of the app's current locale, e.g. "de". */
    public static String getLanguageCode(Context context) {
        return AppHelper.getLocale(context).getLanguage();
    }

    /** Opens the user's e-mail app with the message filled in; nothing happens without one. */
    public static void sendEmail(Activity activity, String[] to, String subject, String body) {
        // SENDTO with mailto: lets only e-mail apps answer; EXTRA_EMAIL must be a String array.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no e-mail app installed
        }
    }
}
