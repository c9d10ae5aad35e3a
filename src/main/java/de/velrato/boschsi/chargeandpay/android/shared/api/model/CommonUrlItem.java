/*
 * Holds one link entry from the static URL asset: a string for each of the language keys DE, EN,
 * FR and IT, a default language, an HTML value, and base URLs for production and development. Gson
 * fills the fields from the keys named in @SerializedName, and the getters return them unchanged.
 * Any key missing from the JSON leaves its field null.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommonUrlItem {

    /**
     * Only the default language text is stored; this class never uses it to pick one of the
     * language fields.
     */
    @Expose
    @SerializedName("defaultLanguage")
    private String defaultLanguage;

    @Expose
    @SerializedName("DE")
    private String german;

    @Expose
    @SerializedName("EN")
    private String english;

    @Expose
    @SerializedName("HTML")
    private String HTML;

    /**
     * Kept separate from baseDevUrl; callers choose between the two.
     */
    @Expose
    @SerializedName("baseProdUrl")
    private String baseProdUrl;

    @Expose
    @SerializedName("baseDevUrl")
    private String baseDevUrl;

    @Expose
    @SerializedName("FR")
    private String french;

    @Expose
    @SerializedName("IT")
    private String italian;

    public String getBaseDevUrl() {
        return baseDevUrl;
    }

    public String getBaseProdUrl() {
        return baseProdUrl;
    }

    public String getDE() {
        return german;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public String getEN() {
        return english;
    }

    public String getFR() {
        return french;
    }

    public String getHTML() {
        return HTML;
    }

    public String getIT() {
        return italian;
    }

    public void setBaseDevUrl(String baseDevUrl) {
        this.baseDevUrl = baseDevUrl;
    }

    public void setBaseProdUrl(String baseProdUrl) {
        this.baseProdUrl = baseProdUrl;
    }

    public void setDE(String german) {
        this.german = german;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public void setEN(String english) {
        this.english = english;
    }

    public void setFR(String french) {
        this.french = french;
    }

    public void setHTML(String HTML) {
        this.HTML = HTML;
    }

    public void setIT(String italian) {
        this.italian = italian;
    }
}
