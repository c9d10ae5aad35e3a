/*
 * Gson model for registering a user who belongs to a company. It combines account data (email,
 * password, user id, language, consent) with employment data (company id, contract number,
 * contract start and end, cost center, employee number, name, vehicle plate). Email, language,
 * consent, password and user id have setters but no getters, so they are used only by
 * serialisation.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import com.google.gson.annotations.SerializedName;

public class RegistrationCompanyUser {

    /**
     * An Integer wrapper, unlike most fields here, so it can be null. With Gson's default settings
     * a null is left out of the JSON.
     */
    @SerializedName("companyId")
    private Integer mCompanyId;
    /**
     * Contract dates are plain Strings; no format or start-before-end order is checked here.
     */
    @SerializedName("contractEnd")
    private String mContractEnd;
    @SerializedName("contractNumber")
    private String mContractNumber;
    @SerializedName("contractStart")
    private String mContractStart;
    @SerializedName("costCenter")
    private String mCostCenter;
    @SerializedName("email")
    private String mEmail;
    @SerializedName("employeeNumber")
    private String mEmployeeNumber;
    /**
     * Unlike the other fields, this one and lastName have no "m" prefix. The JSON keys come from
     * the annotations, so this naming does not affect the wire format.
     */
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("language")
    private String mLanguage;
    @SerializedName("lastName")
    private String lastName;
    /**
     * The same nested consent model that Registration uses, serialised under the same key.
     */
    @SerializedName("optInConsent")
    private OptInConsent mOptInConsent;
    @SerializedName("password")
    private String mPassword;
    @SerializedName("userId")
    private String mUserId;
    @SerializedName("vehiclePlate")
    private String mVehiclePlate;

    public Integer getCompanyId() {
        return mCompanyId;
    }

    public String getContractEnd() {
        return mContractEnd;
    }

    public String getContractNumber() {
        return mContractNumber;
    }

    public String getContractStart() {
        return mContractStart;
    }

    public String getCostCenter() {
        return mCostCenter;
    }

    public String getEmployeeNumber() {
        return mEmployeeNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getVehiclePlate() {
        return mVehiclePlate;
    }

    public void setCompanyId(Integer mCompanyId) {
        this.mCompanyId = mCompanyId;
    }

    public void setContractEnd(String mContractEnd) {
        this.mContractEnd = mContractEnd;
    }

    public void setContractNumber(String mContractNumber) {
        this.mContractNumber = mContractNumber;
    }

    public void setContractStart(String mContractStart) {
        this.mContractStart = mContractStart;
    }

    public void setCostCenter(String mCostCenter) {
        this.mCostCenter = mCostCenter;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public void setEmployeeNumber(String mEmployeeNumber) {
        this.mEmployeeNumber = mEmployeeNumber;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLanguage(String mLanguage) {
        this.mLanguage = mLanguage;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setOptInConsent(OptInConsent mOptInConsent) {
        this.mOptInConsent = mOptInConsent;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public void setVehiclePlate(String mVehiclePlate) {
        this.mVehiclePlate = mVehiclePlate;
    }
}
