/*
 * Static lookup tables that map enum names to Android resource ids, plus fixed key strings and
 * default coordinates. Every map is keyed by an enum's name() string, so lookups need the exact
 * name, such as "KWH" or "de", and HashMap.get returns null for a constant without an entry. The
 * maps are built once, when the class is first loaded.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.PlugType;

import java.util.HashMap;
import java.util.LinkedHashMap;

public final class PreferenceKeys {

    static {
        new HashMap<String, Integer>() {{
            put("amex", R.drawable.ady_card_amex);
            put("dinners", R.drawable.ady_card_diners);
            put("discover", R.drawable.ady_card_discover);
            put("elo", R.drawable.ady_card_elo);
            put("hipercard", R.drawable.ady_card_hipercard);
            put("jcb", R.drawable.ady_card_jcb);
            put("mc", R.drawable.ady_card_mastercard);
            put("paypal", R.drawable.pp_acceptance_large);
            put("unionpay", R.drawable.ady_card_unionpay);
            put("visa", R.drawable.ady_card_visa);
        }};
    }

    /**
     * Example: unitStrings.get(ChargingUnit.KWH.name()) gives R.string.unit_kw.
     */
    public static final HashMap<String, Integer> unitStrings = new HashMap<String, Integer>() {{
        put(ChargingUnit.HOUR.name(), R.string.android_unit_hour);
        put(ChargingUnit.KWH.name(), R.string.unit_kw);
    }};

    static {
        new HashMap<String, Integer>() {{
            put(CardTechnology.NFC_RFID_CLASSIC.name(), R.drawable.ic_authmode_classic);
            put(CardTechnology.NFC_RFID_DES_FIRE.name(), R.drawable.ic_authmode_desfire);
            put(CardTechnology.PN_C.name(), R.drawable.ic_authmode_plugncharge);
            put(CardTechnology.REMOTE.name(), R.drawable.ic_authmode_remote);
        }};
    }

    /**
     * Only three techniques have a small icon: both RFID variants share the tag icon, and PN_C
     * gets null.
     */
    public static final HashMap<String, Integer> authModeSmallIcons = new HashMap<String, Integer>() {{
        put(CardTechnology.NFC_RFID_CLASSIC.name(), R.drawable.ic_rfid_tag);
        put(CardTechnology.NFC_RFID_DES_FIRE.name(), R.drawable.ic_rfid_tag);
        put(CardTechnology.REMOTE.name(), R.drawable.ic_smartphone);
    }};

    public static final HashMap<String, Integer> accessTypeIcons = new HashMap<String, Integer>() {{
        put(AccessLevel.PUBLIC.name(), R.drawable.ic_access_type_public);
        put(AccessLevel.PRIVATE.name(), R.drawable.ic_access_type_private);
    }};

    /**
     * Maps each plug type name to a view id, so code holding a PlugType can find its matching
     * view. Note that CCS maps to plugTypeCss.
     */
    public static final HashMap<String, Integer> plugTypeIds = new HashMap<String, Integer>() {{
        put(PlugType.TYPE_1.name(), R.id.plugType1);
        put(PlugType.TYPE_2.name(), R.id.plugType2);
        put(PlugType.TYPE_3.name(), R.id.plugType3);
        put(PlugType.CCS.name(), R.id.plugTypeCss);
        put(PlugType.CHADEMO.name(), R.id.plugChademo);
        put(PlugType.HOUSEHOLD.name(), R.id.plugTypeHousehold);
    }};

    /**
     * A LinkedHashMap keeps insertion order, which differs from the Country enum. Iteration yields
     * DE, FR, AT, LI, CH, BE, LU, ..., so LI comes right after AT and NL comes after SE.
     */
    public static final LinkedHashMap<String, Integer> countryNames = new LinkedHashMap<String, Integer>() {{
        put(Country.DE.name(), R.string.de);
        put(Country.FR.name(), R.string.fr);
        put(Country.AT.name(), R.string.at);
        put(Country.LI.name(), R.string.li);
        put(Country.CH.name(), R.string.ch);
        put(Country.BE.name(), R.string.be);
        put(Country.LU.name(), R.string.lu);
        put(Country.IE.name(), R.string.ie);
        put(Country.FI.name(), R.string.fi);
        put(Country.DK.name(), R.string.dk);
        put(Country.NO.name(), R.string.no);
        put(Country.SE.name(), R.string.se);
        put(Country.NL.name(), R.string.nl);
        put(Country.GB.name(), R.string.gb);
        put(Country.ES.name(), R.string.es);
        put(Country.PT.name(), R.string.pt);
        put(Country.IT.name(), R.string.it);
    }};

    /**
     * Insertion order matches the Language enum, so iteration lists de, en, fr, es, nl, it, pt.
     */
    public static final LinkedHashMap<String, Integer> languageNames = new LinkedHashMap<String, Integer>() {{
        put(Language.de.name(), R.string.de_DE);
        put(Language.en.name(), R.string.en_EN);
        put(Language.fr.name(), R.string.fr_FR);
        put(Language.es.name(), R.string.es_ES);
        put(Language.nl.name(), R.string.nl_NL);
        put(Language.it.name(), R.string.it_IT);
        put(Language.pt.name(), R.string.pt_PT);
    }};

    /**
     * REFUNDED is the only status with text, so any other status name yields null.
     */
    public static final HashMap<String, Integer> transactionStatusTexts = new HashMap<String, Integer>() {{
        put(TransactionStatus.REFUNDED.name(), R.string.logbook_transaction_REFUNDED);
    }};

    /**
     * As with the texts, REFUNDED is the only status with an icon.
     */
    public static final HashMap<String, Integer> transactionStatusIcons = new HashMap<String, Integer>() {{
        put(TransactionStatus.REFUNDED.name(), R.drawable.bosch_ic_checkmark_frame);
    }};

    public static String providerLabel = "Anbieter";


    public static String tariffUsersKey = "tariff_users";
    public static String migratedUserKey = "migrated_user";

    /**
     * Default map positions given as boxed Doubles in decimal degrees.
     */
    public static final Double berlinLatitude = 52.52;
    public static final Double berlinLongitude = 13.405;

    public static final Double franceLatitude = 46.2276;
    public static final Double franceLongitude = 2.2137;

    public static String companyCarEnabledKey = "CC_enabled";
    public static String termsOfUseMessageKey = "INAPP_MSG_TERMSOFUSE_FAV";


}
