/*
 * Static helpers for support and error-report emails, legal-page URLs, the charging notification,
 * keyboard control, timestamp arithmetic, spinner label localization and summing consumption
 * strings. The URL helpers share one path: getLegalUrl, getLegalUrlByType and getCompanyLegalUrl
 * take an item from CommonUrl by type code and pass it to buildAppUrl, buildLocalizedUrl or
 * buildCompanyUrl. Those read the item's fields through a JSON round trip and pick the production
 * or development base via isProductionEnvironment. The timestamp helpers share one formatter,
 * whose time zone becomes GMT for every later call once currentUtcTimestamp has run.
 * sumConsumptionKwh cleans each value and hands it to parseConsumption, which chooses German or US
 * number style.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;

import androidx.core.app.NotificationCompat;

import com.bosch.si.boschapp.R;
import com.google.gson.Gson;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.AppURL;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ChargingProcess;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.CommonUrl;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.CommonUrlItem;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.ErrorResponse;
import de.velrato.boschsi.chargeandpay.android.shared.api.model.SpinnerList;
import de.velrato.boschsi.chargeandpay.android.station.service.LogbookNotificationService;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppHelper {

    protected static final Logger log = LoggerFactory.getLogger(AppHelper.class);

    /**
     * Shared by addOffsetToTimestamp, timestampDifference and currentUtcTimestamp; it starts in
     * the device's default time zone and switches to GMT for good the first time
     * currentUtcTimestamp runs, so the other two parse differently before and after that call.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yy/MM/dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Returns 0 for any text Integer.valueOf rejects, including null, an empty string or a value
     * beyond int range, so a failed parse looks the same as a real zero.
     */
    public static int parseIntSafe(String text) {
        int value = 0;
        try {
            value = Integer.valueOf(text);
        } catch (NumberFormatException e) {
            //catch this, if parsing to int has failed
        }
        return value;
    }

    /**
     * Send Support email.
     *
     * @param activity the context
     * @param to       the account to send email
     */
    public static void sendSupportEmail(final Activity activity, String to) {
        // Without an activity or a syntactically valid address the method does nothing, and the
        // caller gets no error.
        if (activity != null && !TextUtils.isEmpty(to) && Patterns.EMAIL_ADDRESS.matcher(to).matches()) {
            final String subject = activity.getString(R.string.support_email_subject,
                    activity.getString(R.string.infos_provider));
            final UserPreferences userPreferences = new UserPreferences(activity);
            final String userName = userPreferences.getUsername();
            // Picks the device-info template by whether a username is stored; the username is
            // passed as a format argument either way.
            final int appInfo = TextUtils.isEmpty(userName) ?
                    R.string.android_support_device_app_info_no_username : R.string.android_support_device_app_info;
            // The device-info string is formatted first and then inserted into the outer body
            // template.
            final String body = activity.getString(R.string.android_support_email_body,
                    activity.getString(appInfo,
                            Build.MODEL, SystemUtils.getOsVersion(),
                            AppInfo.getVersionName(activity), userName));
            SystemUtils.sendEmail(activity, new String[]{to}, subject, body);
        }
    }

    /**
     * Same guard as sendSupportEmail; the CS template always receives the stored username, even an
     * empty one, plus the send time and the agent name.
     */
    public static void sendCsSupportEmail(Activity activity, String to, String csAgent) {
        if (activity != null && !TextUtils.isEmpty(to) && Patterns.EMAIL_ADDRESS.matcher(to).matches()) {
            final String subject = activity.getString(R.string.support_email_subject,
                    activity.getString(R.string.infos_provider));
            // Formatted in the default locale's date-time style and time zone, so the text follows
            // the device settings.
            String timestamp = DateFormat.getDateTimeInstance().format(new Date());
            final UserPreferences userPreferences = new UserPreferences(activity);
            final String body = activity.getString(R.string.android_support_email_body,
                    activity.getString(R.string.android_support_device_app_info_cs, timestamp, csAgent,
                            Build.MODEL, SystemUtils.getOsVersion(),
                            AppInfo.getVersionName(activity),
                            userPreferences.getUsername()));
            SystemUtils.sendEmail(activity, new String[]{to}, subject, body);
        }
    }

    /**
     * Unlike the support mails, the subject names the app and the action, and the body carries
     * optional error details ahead of the device info.
     */
    public static void sendErrorReportEmail(Activity activity, String action, String to, String csAgent, ErrorResponse errorResponse) {
        if (activity != null && !TextUtils.isEmpty(to) && Patterns.EMAIL_ADDRESS.matcher(to).matches()) {
            final String subject = activity.getString(R.string.error_report_email_subject,
                    activity.getString(R.string.app_name), action);
            String timestamp = DateFormat.getDateTimeInstance().format(new Date());

            final UserPreferences userPreferences = new UserPreferences(activity);
            String deviceAppInfo = activity.getString(R.string.android_support_device_app_info_cs, timestamp, csAgent,
                    Build.MODEL, SystemUtils.getOsVersion(),
                    AppInfo.getVersionName(activity),
                    userPreferences.getUsername());
            // Stays empty unless the response has both a code and a non-empty message, so a
            // missing or partial ErrorResponse still produces a report.
            String errorMsg = "";
            if (errorResponse != null && errorResponse.getCode() != null && !TextUtils.isEmpty(errorResponse.getMessage())) {
                errorMsg = activity.getString(R.string.android_error_details,
                        errorResponse.getCode(), errorResponse.getMessage());
            }

            final String body = activity.getString(R.string.android_error_report_email_body, errorMsg, deviceAppInfo);
            SystemUtils.sendEmail(activity, new String[]{to}, subject, body);
        }
    }

    /**
     * Type codes are case-sensitive: 'GTC' and 'pp' go to buildAppUrl with the language and
     * country from appURL, 'im' and 'faq' use the device language with appURL's company flag, and
     * any other code returns an empty string.
     */
    public static String getLegalUrl(Activity activity, AppURL appURL) {
        String value = "";
        //get store with urls
        CommonUrl commonUrl = CommonUrl.getInstance(activity);
        switch (appURL.getType()) {
            case "GTC":
                value = buildAppUrl(activity, commonUrl.getGTC(), appURL);
                break;
            case "pp":
                value = buildAppUrl(activity, commonUrl.getPP(), appURL);
                break;
            case "im":
                value = buildLocalizedUrl(activity, commonUrl.getImprint(), appURL.isCompanyUser());
                break;
            case "faq":
                value = buildLocalizedUrl(activity, commonUrl.getFAQ(), appURL.isCompanyUser());
                break;
        }
        return value;
    }

    /**
     * Load URLs from store for static texts like:
     * GTC, Privacy, Imprint, FAQ
     *
     * @param activity current activity
     * @param type     legal url type
     * @return url
     */
    public static String getLegalUrlByType(Activity activity, String type) {
        String value = "";
        //get store with urls
        CommonUrl commonUrl = CommonUrl.getInstance(activity);
        // Here the company flag for GTC and privacy comes from the stored account type, while
        // imprint and FAQ always get the non-company page.
        switch (type) {
            case "GTC":
                value = buildLocalizedUrl(activity, commonUrl.getGTC(), isCompanyUser(activity));
                break;
            case "pp":
                value = buildLocalizedUrl(activity, commonUrl.getPP(), isCompanyUser(activity));
                break;
            case "im":
                value = buildLocalizedUrl(activity, commonUrl.getImprint(), false);
                break;
            case "faq":
                value = buildLocalizedUrl(activity, commonUrl.getFAQ(), false);
                break;
        }
        return value;
    }

    public static String getCompanyLegalUrl(Activity activity, String type) {
        String value = "";
        //get store with urls
        CommonUrl commonUrl = CommonUrl.getInstance(activity);
        // Only 'GTC' and 'pp' are handled; other codes yield an empty string.
        switch (type) {
            case "GTC":
                value = buildCompanyUrl(activity, commonUrl.getGTC());
                break;
            case "pp":
                value = buildCompanyUrl(activity, commonUrl.getPP());
                break;
        }
        return value;
    }

    /**
     * Show the logbook notification after charging will be started
     */
    public static void showChargingNotification(Activity activity, String notificationText) {

        //find notification manager
        final NotificationManager mgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);


        // Setup notification channels on Android Oreo
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel is created only when absent, so the importance and vibration set below
            // apply only on the first call after the channel is missing.
            if (mgr.getNotificationChannel("CNP") == null) {
                NotificationChannel notificationChannel = new NotificationChannel(
                        "CNP",
                        "CNP",
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mgr.createNotificationChannel(notificationChannel);
            }
        }

        // Tapping the notification starts LogbookNotificationService with this action, passing the
        // notification text under the tag_nearest_stations extra.
        Intent logbookIntent = new Intent(activity, LogbookNotificationService.class);
        logbookIntent.setAction("de.velrato.boschsi.chargeandpay.android.station.service.action.Logbook");
        logbookIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        logbookIntent.putExtra("tag_nearest_stations", notificationText);
        // Request code 0: a later call returns the same PendingIntent, and FLAG_UPDATE_CURRENT
        // replaces its extras with this call's text.
        PendingIntent pendingIntent = PendingIntent.getService(activity, 0, logbookIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, "CNP");
        // The caller's text becomes the title; the body is a fixed success message.
        builder.setContentTitle(notificationText);
        builder.setContentText(activity.getString(R.string.android_dialog_success_start_msg));
        builder.setContentIntent(pendingIntent);

        builder.setTicker("");
        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        builder.setAutoCancel(true);
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

        // From Lollipop on, the dedicated notification icon is tinted with the theme color; older
        // versions fall back to the launcher icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_notification_icon);
            builder.setColor(activity.getResources().getColor(R.color.color_theme_primary));
        } else {
            builder.setSmallIcon(R.drawable.ic_launcher);
        }

        // The notification is built before this line, so the following setter does not affect notification.
        Notification notification = builder.build();
        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 71: each call replaces the previous charging notification instead of adding
        // another, and cancelNotification(context, 71) removes it.
        notificationManager.notify(71, notification);
    }

    public static void toggleKeyboard(Activity activity) {
        try {
            // Any exception, such as from a null activity, is swallowed, so the call never throws.
            InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (mgr != null) {
                mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Parses with the shared formatter, shifts by offset milliseconds, which may be negative, and
     * reformats; for example an offset of 90000 turns a time of 12:00:00 into 12:01:30, rolling
     * the date over when needed. Text that fails to parse is returned unchanged.
     */
    public static String addOffsetToTimestamp(String timestamp, long offset) {
        try {
            Date date = dateFormat.parse(timestamp);
            date.setTime(date.getTime() + offset);
            return dateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return timestamp;
        }
    }

    public static void cancelNotification(Context context, int notifyId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Ids are scoped to the app, so passing 71 removes the notification posted by
        // showChargingNotification.
        notificationManager.cancel(notifyId);
    }

    /**
     * Compiles regex on every call and returns true only for exactly one match: ',' in '12,3'
     * gives true, in '1,234,5' gives false, and no match gives false.
     */
    public static boolean isUniqueMatch(String text, CharSequence regex) {
        Matcher matcher = Pattern.compile(regex.toString()).matcher(text);
        if (matcher.find()) {
            if (matcher.find()) return false;
            else return true;
        } else return false;
    }

    public static long hoursMinutesToMillis(int hours, int minutes) {
        // Hours times 3,600,000 plus minutes times 60,000; for example 2 hours 30 minutes gives
        // 7,200,000 + 1,800,000 = 9,000,000.
        return hours * 60 * 60 * 1000 + minutes * 60 * 1000;
    }

    /**
     * Returns timestamp1 minus timestamp2 in milliseconds, positive when the first is later; if
     * either string fails to parse the result is 0, the same as for equal times.
     */
    public static long timestampDifference(String timestamp1, String timestamp2) {
        long diff = 0;
        try {
            Date date1 = dateFormat.parse(timestamp1);
            Date date2 = dateFormat.parse(timestamp2);
            diff = date1.getTime() - date2.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return diff;
    }

    /**
     * @param itemUrl url object from CommonUrl object
     * @return URL for GTC, PP
     */
    private static String buildAppUrl(Activity activity, CommonUrlItem itemUrl, AppURL appURL) {
        // Whatever was appended before an exception is returned, which may be an empty string.
        StringBuilder url = new StringBuilder();
        try {
            Gson gson = new Gson();
            // Serializing with Gson and reading the result back as a JSONObject turns the item's
            // fields into name/value pairs, so base URLs can be looked up by field name.
            final JSONObject jObject = new JSONObject(gson.toJson(itemUrl));

            final JSONArray array = jObject.names();
            Map<String, String> propText = new HashMap<>();
            for (int i = 0; i < array.length(); i++) {
                propText.put(array.getString(i), jObject.getString(array.getString(i)));
            }
            // The stored service name selects the production or development base; the path is then
            // base + language + '/' + country + '/' + the item's HTML page.
            url.append(propText.get(
                    isProductionEnvironment(activity) ? "baseProdUrl" : "baseDevUrl"));
            url.append(appURL.getUserLanguage());
            url.append("/");
            url.append(appURL.getUserCountry());
            url.append("/");
            url.append(itemUrl.getHTML());
        } catch (Exception ex) {
        }
        return url.toString();
    }

    /**
     * Load URLs from store for static texts like:
     * GTC, Privacy, Imprint, FAQ
     *
     * @param activity  current activity
     * @param itemUrl   CommonUrlItem object provide basic url informations
     * @param isCompany true company user
     * @return url
     */
    public static String buildLocalizedUrl(Activity activity, CommonUrlItem itemUrl, boolean isCompany) {
        StringBuilder url = new StringBuilder();
        try {
            Gson gson = new Gson();
            // The device language code is upper-cased so it can match a field name of the item;
            // for example 'de' becomes 'DE'.
            String userLanguage = SystemUtils.getLanguageCode(activity).toUpperCase();
            final JSONObject jObject = new JSONObject(gson.toJson(itemUrl));
            final JSONArray array = jObject.names();
            Map<String, String> propText = new HashMap<>();
            for (int i = 0; i < array.length(); i++) {
                propText.put(array.getString(i), jObject.getString(array.getString(i)));
            }
            //set base url, dev or prod
            url.append(propText.get(
                    isProductionEnvironment(activity) ? "baseProdUrl" : "baseDevUrl"));
            // If the item has a field named after the language, its value is the page suffix;
            // otherwise the defaultLanguage field holds the name of another field, and that
            // field's value is used.
            if (!TextUtils.isEmpty(userLanguage) && propText.containsKey(userLanguage)) {
                //add user language suffix
                url.append(isCompany ? "company-" + propText.get(userLanguage) : propText.get(userLanguage));
            } else {
                //add default suffix
                url.append(isCompany ? "company-" + propText.get(propText.get("defaultLanguage"))
                        : propText.get(propText.get("defaultLanguage")));
            }
        } catch (Exception ex) {
        }
        return url.toString();
    }

    /**
     * Set url for company users.
     * All url are company specific
     *
     * @param itemUrl CommonUrlItem object provide basic url informations
     * @return url for companies
     */
    public static String buildCompanyUrl(Activity activity, CommonUrlItem itemUrl) {
        StringBuilder url = new StringBuilder();
        try {
            Gson gson = new Gson();
            String userLanguage = SystemUtils.getLanguageCode(activity).toUpperCase();
            final JSONObject jObject = new JSONObject(gson.toJson(itemUrl));
            final JSONArray array = jObject.names();
            Map<String, String> propText = new HashMap<>();
            for (int i = 0; i < array.length(); i++) {
                propText.put(array.getString(i), jObject.getString(array.getString(i)));
            }
            //set base url, dev or prod
            url.append(propText.get(
                    isProductionEnvironment(activity) ? "baseProdUrl" : "baseDevUrl"));
            // Same language fallback as buildLocalizedUrl, but the 'company-' prefix is always
            // added.
            if (!TextUtils.isEmpty(userLanguage) && propText.containsKey(userLanguage)) {
                //add user language suffix
                url.append("company-").append(propText.get(userLanguage));
            } else {
                //add default suffix
                url.append("company-").append(propText.get(propText.get("defaultLanguage")));
            }
        } catch (Exception ex) {
        }
        return url.toString();
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(final String html) {
        // The two-argument Html.fromHtml exists from API 24; older versions use the
        // single-argument form, which FROM_HTML_MODE_LEGACY matches.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                ? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(html);
    }

    public static Locale getLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Returns the first, highest-priority locale of the current configuration.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? config.getLocales().get(0) : config.locale;
    }

    /**
     * Return current timestamp in UTC
     * format: yy/MM/dd HH:mm:ss
     */
    public static String currentUtcTimestamp() {
        // Sets GMT on the shared formatter and leaves it set, so later addOffsetToTimestamp and
        // timestampDifference calls also treat their input as GMT.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(new Date());
    }

    public static String formatCurrentUtc(String strDateFormat) {
        // Uses a fresh formatter, so unlike currentUtcTimestamp it leaves the shared one
        // untouched; strDateFormat must be a valid SimpleDateFormat pattern or the constructor
        // throws.
        final SimpleDateFormat format = new SimpleDateFormat(strDateFormat, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    /**
     * Translate list of available spinner values.
     * Shared method use to handle all spinner names
     *
     * @param activity        current activity
     * @param spinnerItemList list of spinner values
     * @param type            spinner type like: GTC, hotline .. etc
     */
    public static List<SpinnerList> localizeSpinnerItems(Activity activity, List<SpinnerList> spinnerItemList,
                                                         String type) {
        // Renames items in place and returns the same list; items whose id has no entry in
        // countryNames, or whose resource text is empty, keep their current name.
        for (int i = 0; i < spinnerItemList.size(); i++) {
            if (PreferenceKeys.countryNames.get(spinnerItemList.get(i).getId()) != null) {
                if (PreferenceKeys.countryNames.get(spinnerItemList.get(i).getId()) != null) {
                    if (!TextUtils.isEmpty(activity.getString(PreferenceKeys.countryNames.get(spinnerItemList.get(i).getId())))) {
                        String name = getLocalizedSpinnerName(activity, spinnerItemList.get(i).getId(), type);
                        spinnerItemList.get(i).setName(name);
                    }
                }
            }
        }
        return spinnerItemList;
    }

    /**
     * Get country name by country code.
     * Can be used for title, label or spinner names
     * If you want to separate title and spinner name use:
     * - case "GTC"
     * - case "hotline"
     * Add your own type
     *
     * @param countryCode country code
     * @param type        method use to get different name for country
     * @return country name
     */
    public static String getLocalizedSpinnerName(Activity activity, String countryCode, String type) {
        // Unknown country codes yield an empty string; known ones get their resource text, and
        // only the 'hotline' type changes it further.
        String name = "";
        if (PreferenceKeys.countryNames.containsKey(countryCode)) {

            name = activity.getString(PreferenceKeys.countryNames.get(countryCode));

            switch (type) {
                case "GTC":
                    break;
                case "hotline":
                    //return localized name for ch
                    if (countryCode.equals(Country.CH.name())) {
                        // For the hotline list the CH entry is labeled together with LI, as '<CH
                        // name> & <LI name>'.
                        name += (" & " + activity.getString(PreferenceKeys.countryNames.get(Country.LI.name())));
                    }
                    break;
            }
        }
        return name;
    }

    /**
     * Translate list of available spinner values.
     * Shared method use to handle all language names
     *
     * @param spinnerItemList list of spinner values
     */
    public static List<SpinnerList> localizeSpinnerNames(Activity activity, List<SpinnerList> spinnerItemList) {
        // Every item is overwritten, so an id missing from languageNames ends up with an empty
        // name.
        for (int i = 0; i < spinnerItemList.size(); i++) {
            String id = spinnerItemList.get(i).getId();
            String name = getLocalizedName(activity, id);
            spinnerItemList.get(i).setName(name);
        }
        return spinnerItemList;
    }

    /**
     * Get language name by language code
     * Can be used for title, label or spinner names
     *
     * @param languageCode via ISO 639-1
     * @return language name
     */
    public static String getLocalizedName(Activity activity, String languageCode) {
        String name = "";
        // Returns an empty string unless the code maps to a resource whose text is non-empty.
        if (PreferenceKeys.languageNames.containsKey(languageCode)) {
            if (PreferenceKeys.languageNames.get(languageCode) != null) {
                if (!TextUtils.isEmpty(activity.getString(PreferenceKeys.languageNames.get(languageCode)))) {
                    name = activity.getString(PreferenceKeys.languageNames.get(languageCode));
                }
            }
        }
        return name;
    }

    /**
     * Get the currently selected item from a spinner.
     * If the adapter under the spinner has more then one type of item, you can cast this value.
     *
     * @param spinner the spinner
     * @return SpinnerItem
     */
    public static final SpinnerList getSelectedSpinnerItem(final Spinner spinner) {
        SpinnerList item = null;
        // Returns null both when nothing is selected and when the selected item is not a
        // SpinnerList; a failed cast is only logged.
        try {
            item = (SpinnerList) spinner.getSelectedItem();
        } catch (ClassCastException e) {
            log.error(e.getMessage());
        }
        return item;
    }

    public static int getTargetSdkVersion(final Context ctx) {
        final PackageManager packageManager = ctx.getPackageManager();
        int targetSdk = 0;
        try {
            // Reads targetSdkVersion from the app's own package; 0 is returned if the lookup
            // fails.
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    ctx.getPackageName(), 0);
            if (applicationInfo != null) {
                targetSdk = applicationInfo.targetSdkVersion;
            }
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return targetSdk;
    }

    /**
     * Extract and add all consumptions to one value.
     * Filter out not valid values like character.
     * Example formats:
     * 1. 1,234.56kWh
     * 2. 1.234,56 kWh
     * 3. 1 234,56kWh
     * 4. 1 234.56 kWh
     * 5. 1 234 kWh
     * 6. 0,0 b
     * 7. 0.0 b
     */
    public static int sumConsumptionKwh(List<ChargingProcess> chargingProcessList) {
        // Summed as float and rounded once at the end: '12,3kWh' and '1 234,56 kWh' give 12.3 +
        // 1234.56 = 1246.86, which rounds to 1247. Entries with an empty value are skipped.
        float totalConsumption = 0f;
        String consumption = "";
        List<String> consumptionFilteredList = new ArrayList<>();
        for (ChargingProcess process : chargingProcessList) {
            if (!TextUtils.isEmpty(process.getConsumptionInKwh())) {
                log.debug("consumption:" + process.getConsumptionInKwh());
                //strip unit letters and spaces and add the value to the total
                consumption = process.getConsumptionInKwh().replaceAll("[a-zA-Z\\s]", "").trim();
                totalConsumption += parseConsumption(consumption);
            }
        }
        log.debug("consumption_total:" + totalConsumption);
        log.debug("consumption_total_rounded:" + Math.round(totalConsumption));
        //return total consumption summary
        return Math.round(totalConsumption);
    }

    /**
     * Get the country ISO code of the SIM card.
     * If the SIM has none, the network country is used (not on CDMA phones).
     */
    public static String getSimOrNetworkCountry(Context context) {
        try {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

            // Query SIM Country
            String simCountryIso = telephonyManager.getSimCountryIso();

            // If country not retrieved, query NETWORK country
            if ((simCountryIso == null || simCountryIso.length() != 2) && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountryIso = telephonyManager.getNetworkCountryIso();

                if (networkCountryIso != null && networkCountryIso.length() == 2) { // network country
                    // Upper-cased with Locale.US so the device locale's case rules cannot alter
                    // the code.
                    return networkCountryIso.toUpperCase(Locale.US);
                }

            } else //noinspection ConstantConditions
                if (simCountryIso != null && simCountryIso.length() == 2) { // sim country code
                    return simCountryIso.toUpperCase(Locale.US);
                }

        } catch (Exception ignored) {
        }
        // Null means no two-letter code was found or the telephony lookup threw.
        return null;
    }

    /**
     * Convert dp to pixel depending on the screen resolution
     */
    public static int toScreenPixels(Activity activity, int dp) {
        if (activity != null) {
            final DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // Scales by the horizontal physical dpi over 160 instead of the density bucket; for
            // example xdpi 320 turns 10 dp into 20 px. A null activity gives 0.
            return Math.round(dp * (dm.xdpi / 160.0F));
        }
        return 0;
    }

    /**
     * Hide keyboard.
     *
     * @param activity the activity
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no focused view, getCurrentFocus returns null; the resulting exception is
            // caught and logged, and the keyboard stays as it is.
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);

        } catch (Exception e) {
            Log.d("info_error", e.getMessage());
        }
    }

    public static boolean isCompanyUser(Context context) {
        final UserPreferences userPreferences = new UserPreferences(context);
        // Compares the stored account type, ignoring case, with the localized company type string;
        // an empty or missing type means not a company user.
        return !TextUtils.isEmpty(new UserPreferences(context).getAccountType()) &&
                userPreferences.getAccountType().equalsIgnoreCase(context.getString(R.string.user_type_company));
    }

    public static boolean isSameNonEmptyValue(String current, String previous) {
        // 'XX' counts as no value, as do empty strings; comparison ignores case, so 'de' and 'DE'
        // match.
        return !TextUtils.isEmpty(current) && !current.equalsIgnoreCase("XX") && !TextUtils.isEmpty(previous)
                && current.equalsIgnoreCase(previous);
    }

    public static boolean isProductionEnvironment(Context context) {
        final UserPreferences userPreferences = new UserPreferences(context);
        final String activeEnv = userPreferences.getServiceName();
        // Only a stored service name equal to 'Production', ignoring case, selects production; any
        // other value, or none, selects development.
        return !TextUtils.isEmpty(activeEnv) && activeEnv.equalsIgnoreCase("Production");
    }

    /**
     * Method to convert string to float.
     * Checks the string format and convert to the correct number value.
     *
     * @param text - original unformatted value
     * @return correct float value
     */
    public static float parseConsumption(String text) {
        float consNumber = 0.0f;
        try {
            // Text without separators is parsed as a plain float; failures of either parse are
            // printed and leave the result at 0.
            if (text.contains(",") || text.contains(".")) {
                Number number = null;
                // One comma, no dot and at most two digits before the comma is read as a German
                // decimal; for example '12,3' gives 12.3.
                if (AppHelper.isUniqueMatch(text, ",") && !text.contains(".") && text.indexOf(",") <= 2) {
                    //Double/Triple digits in front of comma and no dot.
                    //This case is the same as DE double/triple digits + comma
                    //Example: 12,3kWh, 123,9kWh
                    log.debug("consumption_format: DE double/triple");
                    number = NumberFormat.getInstance(Locale.GERMANY).parse(text);
                } else {
                    // US style means an optional minus, 1 to 3 digits with comma-grouped thousands
                    // and an optional dot decimal, or plain digits with an optional dot decimal.
                    // '1,234.56' matches and gives 1234.56; '1.234,56' fails and is parsed as
                    // German, also 1234.56.
                    final Pattern pattern = Pattern.compile("^\\-?[0-9]{1,3}(\\,[0-9]{3})*(\\.[0-9]+)?$|^[0-9]+(\\.[0-9]+)?$");
                    final Matcher matcher = pattern.matcher(text);
                    if (matcher.find()) {
                        log.debug("consumption_format: EN");
                        number = NumberFormat.getInstance(Locale.US).parse(text);
                        //EN
                    } else {
                        log.debug("consumption_format: DE");
                        number = NumberFormat.getInstance(Locale.GERMANY).parse(text);
                    }
                }
                // NumberFormat.parse reads the longest valid prefix, so trailing characters are
                // ignored instead of raising an error.
                consNumber = number.floatValue();
            } else {
                // format = INT
                consNumber = Float.valueOf(text);
            }
            log.debug("consumption_to_sum:" + consNumber);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return consNumber;
    }
}
