/*
 * Describes a company user's profile and contract as Gson reads it: names, company, cost centre,
 * vehicle plate, email, employee and contract numbers, and contract start and end. The contract
 * dates stay as text. getFormattedStartDate and getFormattedEndDate turn them into day.month.year
 * strings by passing them through getDateFromText and a fresh dd.MM.yyyy formatter. That formatter
 * uses the default locale and the device time zone, so the same millisecond value can show a
 * different day on devices in different zones.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomerCompanyUser {
    private static final Logger LOGGER = LoggerFactory.getLogger(CustomerCompanyUser.class);

    @SerializedName("userId")
    private String userId;
    @SerializedName("firstName")
    private String firstName;
    @SerializedName("lastName")
    private String lastName;
    @SerializedName("company")
    private String company;
    @SerializedName("costCenter")
    private String costCenter;
    @SerializedName("vehiclePlate")
    private String vehiclePlate;
    @SerializedName("email")
    private String email;
    @SerializedName("employeeNumber")
    private String employeeNumber;
    @SerializedName("contractNumber")
    private String contractNumber;
    @SerializedName("contractStart")
    private String contractStart;
    @SerializedName("contractEnd")
    private String contractEnd;

    /**
     * A new instance per call keeps the non-thread-safe SimpleDateFormat unshared. The pattern
     * prints day, two-digit month and four-digit year separated by dots.
     */
    private SimpleDateFormat getDateFormatFromResponse() {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    }

    // The contract dates arrive as epoch milliseconds.
    private String getDateFromText(final String dateText) {
        final DateFormat format = getDateFormatFromResponse();
        // Starts at the current time. When the text is null or not a whole number, parseLong
        // throws, the error is logged and the current time is formatted instead, so a missing
        // contract date shows today.
        final Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTimeInMillis(Long.parseLong(dateText));
        } catch (Exception e) {
            LOGGER.error("", e);
        }
        // DateFormat.format accepts the Long millisecond value directly, since it takes any Number
        // as well as a Date.
        return format.format(calendar.getTimeInMillis());
    }

    private DateFormat getDateFormat(Context context) {
        return android.text.format.DateFormat.getDateFormat(context);
    }

    private DateFormat getTimeFormat(Context context) {
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            return android.text.format.DateFormat.getTimeFormat(context);
        }

        return new SimpleDateFormat("h:mm a", AppHelper.getLocale(context));
    }

    public String getCompany() {
        return company;
    }

    public String getContractEnd() {
        return contractEnd;
    }

    public String getContractNumber() {
        return contractNumber;
    }

    public String getContractStart() {
        return contractStart;
    }

    public String getCostCenter() {
        return costCenter;
    }

    public String getEmail() {
        return email;
    }

    public String getEmployeeNumber() {
        return employeeNumber;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Both formatted getters return a string even when the contract date is missing; they never
     * return null.
     */
    public String getFormattedEndDate() {
        return getDateFromText(getContractEnd());
    }

    public String getFormattedStartDate() {
        return getDateFromText(getContractStart());
    }

    public String getLastName() {
        return lastName;
    }

    public String getUserId() {
        return userId;
    }

    public String getVehiclePlate() {
        return vehiclePlate;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setContractEnd(String contractEnd) {
        this.contractEnd = contractEnd;
    }

    public void setContractNumber(String contractNumber) {
        this.contractNumber = contractNumber;
    }

    public void setContractStart(String contractStart) {
        this.contractStart = contractStart;
    }

    public void setCostCenter(String costCenter) {
        this.costCenter = costCenter;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmployeeNumber(String employeeNumber) {
        this.employeeNumber = employeeNumber;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVehiclePlate(String vehiclePlate) {
        this.vehiclePlate = vehiclePlate;
    }


}
