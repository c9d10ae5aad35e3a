/*
 * Plain holder for a type, a user country, a user language and a company-user flag, with no Gson
 * annotations, so any JSON mapping would use the field names as they stand.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

public class AppURL {

    /**
     * The fields are package-private, so code in the same package can read and write them without
     * the accessors; the flag defaults to false.
     */
    boolean isCompanyUser;
    String type;
    String userCountry;
    String userLanguage;

    public String getType() {
        return type;
    }

    public String getUserCountry() {
        return userCountry;
    }

    public String getUserLanguage() {
        return userLanguage;
    }

    public boolean isCompanyUser() {
        return isCompanyUser;
    }

    public void setCompanyUser(boolean isCompanyUser) {
        this.isCompanyUser = isCompanyUser;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserCountry(String userCountry) {
        this.userCountry = userCountry;
    }

    public void setUserLanguage(String userLanguage) {
        this.userLanguage = userLanguage;
    }
}
