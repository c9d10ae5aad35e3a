/*
 * Keeps user settings in two stores: plain SharedPreferences named prefs and an
 * EncryptedPreferences store named secPrefs. The secure store is opened with a hex AES key that is
 * generated once and kept in the plain store under ENC, so the plain store must exist before the
 * secure one is built. Credentials, app version, charging-timer values and the shown-terms marker
 * go to the secure store; names, flags, environments, filter, service and account fields go to the
 * plain one. resetEncryption discards the key and the secure contents and starts again with a
 * fresh key.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

import de.velrato.boschsi.chargeandpay.android.login.ServiceEntry;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.crypto.KeyGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UserPreferences {

    private static final Logger LOG = LoggerFactory.getLogger(UserPreferences.class);

    private Context context;
    private final SharedPreferences prefs;
    /**
     * This is null when createSecurePrefs failed; getUsername and hasCredentials allow for that
     * case.
     */
    private EncryptedPreferences securePrefs;


    public UserPreferences(final Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        this.securePrefs = createSecurePrefs();
    }

    private EncryptedPreferences createSecurePrefs() {

        final String password = getOrCreateEncryptionKey();

        try {
            // Any EncryptedPreferencesException is logged and null is returned, leaving this
            // object without a secure store.
            return new EncryptedPreferences(context, "secPrefs", password, true);
        } catch (EncryptedPreferences.EncryptedPreferencesException e) {
            LOG.error(e.getMessage());
        }

        return null;
    }


    // -- encryption handling --

    private String getOrCreateEncryptionKey() {
        // The key is created on first use and reused afterwards. A missing ENC entry makes a fresh
        // AES key from SecureRandom, which is hex-encoded with HexUtil and saved with apply().
        String key = prefs.getString("ENC", null);

        if (key == null) {
            try {
                final KeyGenerator keyGen = KeyGenerator.getInstance("AES");
                keyGen.init(new SecureRandom());
                key = HexUtil.encode(keyGen.generateKey().getEncoded());
                prefs.edit().putString("ENC", key).apply();
            } catch (final NoSuchAlgorithmException e) {
                LOG.error("", e);
                // If no AES provider exists, a fixed literal is returned and not stored, so each
                // later call tries to generate a key again.
                return "ENCRYPTION_KEY_PLACEHOLDER";
            }
        }

        return key;
    }


    public boolean isTariffUser() {

        final Set<String> tariffUsers = getTariffUsers();

        // Returns true only for a non-empty username found in the stored set. The empty default
        // from getStringSet makes an unsaved list read as no tariff users.
        if (tariffUsers != null && !TextUtils.isEmpty(getUsername()) && tariffUsers.contains(getUsername())) {
            return true;
        } else {
            return false;
        }
    }
    public boolean isCurrentService(ServiceEntry service) {

        // Services match by name only, and a null or unnamed entry on either side gives false.
        // Each getCurrentService call here may build a new ServiceCatalog, which reads
        // services.json again.
        return getCurrentService() != null && !TextUtils.isEmpty(getCurrentService().getName())
                && service != null && !TextUtils.isEmpty(service.getName())
                && getCurrentService().getName().equals(service.getName());
    }

    public boolean isMigratedUser() {

        final Set<String> migratedUsers = getMigratedUsers();
        if (migratedUsers != null && !TextUtils.isEmpty(getUsername()) && migratedUsers.contains(getUsername())) {
            return true;
        } else {
            return false;
        }
    }



    // -- general operations --
    public void clearFirstName() {
        prefs.edit().remove("n").apply();
    }

    public String getFirstName() {
        return prefs.getString("n", null);
    }

    public void saveFirstName(final String firstName) {
        prefs.edit().putString("n", firstName).apply();
    }


    // -- adyen  --
    public void saveAdyenEnvironment(final String adyenEnvironment) {
        prefs.edit().putString("adyenEnvironment", adyenEnvironment).apply();
    }

    public String getAdyenEnvironment() {
        return prefs.getString("adyenEnvironment", "adyen_live");
    }


    // -- charging timer --
    public HashMap<String, String> getChargingTimer() {

        final HashMap<String, String> chargingTimerMap = new HashMap<>();
        // Reads the five charging-timer fields under the same keys that saveChargingTimer writes,
        // so the map round-trips through both methods.
        chargingTimerMap.put("charging_timer_current_datetime", securePrefs.getValue("charging_timer_current_datetime"));
        chargingTimerMap.put("charging_timer_datetime", securePrefs.getValue("charging_timer_datetime"));
        chargingTimerMap.put("charging_timer_evseid", securePrefs.getValue("charging_timer_evseid"));
        chargingTimerMap.put("charging_timer_notify_user_job_id", securePrefs.getValue("charging_timer_notify_user_job_id"));
        chargingTimerMap.put("charging_timer_check_status_job_id", securePrefs.getValue("charging_timer_check_status_job_id"));

        return chargingTimerMap;
    }

    // -- secure  --
    public void saveAppVersion(final String value) {
        securePrefs.putValue("app_version", value);
    }

    public String getAppVersion() {
        return securePrefs.getValue("app_version");
    }

    public void saveChargingTimer(final HashMap<String, String> chargingTimer) {

        // Keys missing from the map are passed to putValue as null, because HashMap.get returns
        // null for them.
        securePrefs.putValue("charging_timer_current_datetime", chargingTimer.get("charging_timer_current_datetime"));
        securePrefs.putValue("charging_timer_datetime", chargingTimer.get("charging_timer_datetime"));
        securePrefs.putValue("charging_timer_evseid", chargingTimer.get("charging_timer_evseid"));
        securePrefs.putValue("charging_timer_notify_user_job_id", chargingTimer.get("charging_timer_notify_user_job_id"));
        securePrefs.putValue("charging_timer_check_status_job_id", chargingTimer.get("charging_timer_check_status_job_id"));

    }

    // --- stored flag


    // stored flag companyCarEnabledKey
    public void saveCompanyCarEnabled(final Boolean saveValue) {
        prefs.edit().putBoolean(PreferenceKeys.companyCarEnabledKey, saveValue).apply();
    }

    public Boolean isCompanyCarEnabled() {
        // Defaults to false when the flag was never saved.
        return prefs.getBoolean(PreferenceKeys.companyCarEnabledKey, false);
    }

    // stored flag termsOfUseMessageKey
    public void saveTermsOfUseMessageFlag(final Boolean saveValue) {
        prefs.edit().putBoolean(PreferenceKeys.termsOfUseMessageKey, saveValue).apply();
    }

    //--- stored usernames
    // stored username  tariffUsersKey
    public void clearTariffUsers() {
        prefs.edit().remove(PreferenceKeys.tariffUsersKey).apply();
    }

    public Set<String> getTariffUsers() {
        // The returned set must not be modified in place; copy it before changing it, as
        // saveKeySwStatus does.
        return prefs.getStringSet(PreferenceKeys.tariffUsersKey, new HashSet<String>());
    }

    public void saveNothing(final Set<String> tariffUsers) {
        // Nothing will be saved
    }

    // stored usernames migratedUserKey
    public Set<String> getMigratedUsers() {
        return prefs.getStringSet(PreferenceKeys.migratedUserKey, new HashSet<String>());
    }

    public void saveMigratedUsers(final Set<String> saveValue) {
        // Pass a new set instance, because saving the same instance returned by getMigratedUsers
        // may not persist the change.
        prefs.edit().putStringSet(PreferenceKeys.migratedUserKey, saveValue).apply();
    }

    // -- filter --
    public StationFilterState getFilter() {
        final String filterStateJson = prefs.getString("filter", null);

        // On the first read no JSON is stored yet, so a default StationFilterState is created and
        // saved before it is returned. Later reads deserialize the saved JSON with Gson.
        if (filterStateJson == null) {
            final StationFilterState filterState = new StationFilterState();
            saveFilter(filterState);
            return filterState;
        } else {
            return new Gson().fromJson(filterStateJson, StationFilterState.class);
        }
    }

    public void saveFilter(final StationFilterState filterState) {
        prefs.edit().putString("filter", new Gson().toJson(filterState)).apply();
    }




    // -- service name --

    public String getServiceName() {
        // Returns Production until a service is saved; hasServiceName tells that case apart from a
        // saved name.
        return prefs.getString("service_name", "Production");
    }

    public void saveServiceName(final ServiceEntry entry) {
        final SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("service_name", entry.getName());
        prefsEditor.apply();
    }

    public boolean hasServiceName() {
        return prefs.contains("service_name");
    }

    public ServiceEntry getCurrentService() {

        // Unlike getServiceName, this uses null as the default. A name that
        // ServiceEntry.isCustomUrl accepts becomes an ad-hoc entry using the name for both
        // arguments. Any other name goes through the catalog, which falls back to its default
        // entry for null or unknown names.
        final String serviceName = prefs.getString("service_name", null);

        if (serviceName != null && ServiceEntry.isCustomUrl(serviceName)) {
            return new ServiceEntry(serviceName, serviceName);
        } else {
            return new ServiceCatalog(context).findByName(serviceName);
        }
    }

    // -- language --
    public String getLanguage() {
        // Until a language is saved, the device locale's toString form, such as de_DE, is
        // returned.
        final String language = Locale.getDefault().toString();
        return prefs.getString("language", language);
    }

    public void saveLanguage(final String language) {
        prefs.edit().putString("language", language).apply();
    }

    public void saveCredentials(final String username, final String password) {
        securePrefs.putValue("u", username);
        securePrefs.putValue("p", password);
    }

    public String getSecureValue(final String prefKey) {
        return securePrefs.getValue(prefKey);
    }


    // -- username and password --
    public String getUsername() {
        // Returns an empty string when the secure store could not be created.
        if (securePrefs != null) {
            return securePrefs.getValue("u");
        } else {
            return "";
        }
    }

    public boolean hasCredentials() {
        // Both u and p must exist in the secure store.
        return securePrefs != null && securePrefs.contains("u") && securePrefs.contains("p");
    }

    public void clearKeySwStatus() {
        prefs.edit().remove("key_sw_status").apply();
    }

    public Set<String> getKeySwStatus() {
        return prefs.getStringSet("key_sw_status", new HashSet<String>());
    }

    /** Records a tutorial case as shown. */
    public void saveKeySwStatus(String caseName) {
        // Copies the set into a new HashSet before adding, because the set from getStringSet must
        // not be modified. Adding a case that is already recorded changes nothing.
        Set<String> status = new HashSet<>(getKeySwStatus());
        status.add(caseName);
        prefs.edit().putStringSet("key_sw_status", status).apply();
    }


    public void savePassword(final String password) {
        securePrefs.putValue("p", password);
    }

    public void markTermsShown() {
        securePrefs.putValue("new_terms_of_use", "shown");
    }

    // -- password --
    public String getPassword() {
        return securePrefs.getValue("p");
    }


    // -- payPal environment --
    public void savePayPalEnvironment(final String payPalEnvironment) {
        prefs.edit().putString("payPalEnvironment", payPalEnvironment).apply();
    }

    public String getPayPalEnvironment() {
        return prefs.getString("payPalEnvironment", "live");
    }


    // -- account type --
    public void saveAccountType(final String accountType) {
        prefs.edit().putString("user_account_type", accountType).apply();
    }

    public String getAccountType() {
        return prefs.getString("user_account_type", null);
    }


    // -- account country --
    public void saveAccountCountry(final String accountCountry) {
        prefs.edit().putString("user_account_country", accountCountry).apply();
    }

    public String getAccountCountry() {
        return prefs.getString("user_account_country", null);
    }


    // -- account language --
    public void saveAccountLanguage(final String accountLanguage) {
        prefs.edit().putString("user_account_language", accountLanguage).apply();
    }

    public String getAccountLanguage() {
        return prefs.getString("user_account_language", null);
    }



    // -- re-set security --
    public void resetEncryption() {
        // ENC is removed first so that createSecurePrefs generates a new key instead of reusing
        // the old one. apply updates the in-memory values at once, so the next read already sees
        // the key gone.
        prefs.edit().remove("ENC").apply();
        if (securePrefs != null) {
            // The old secure contents are cleared before the store is replaced. If no secure store
            // existed, only the key and the first name are removed.
            securePrefs.clear();
            securePrefs = createSecurePrefs();
        }
        clearFirstName();
    }

}
