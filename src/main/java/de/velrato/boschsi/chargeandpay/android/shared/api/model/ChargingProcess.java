/*
 * Models one charging session as Gson maps it from JSON, keeping most values as raw strings and
 * turning them into display text on demand. Start timestamps are parsed with an offset pattern
 * into Date objects. These feed the locale-aware date and time formatters and also the ordering.
 * Amounts are parsed to double and printed with two decimals and the currency, and the ISO-8601
 * duration is parsed to a Joda Period and printed as hours, minutes and seconds. Equality, hash
 * code and ordering depend only on the start date text, so that text must be set before any of
 * them is used.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model;

import android.content.Context;

import com.bosch.si.boschapp.R;
import com.google.gson.annotations.SerializedName;

import de.velrato.boschsi.chargeandpay.android.filter.Coordinates;
import de.velrato.boschsi.chargeandpay.android.shared.util.AppHelper;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.Period;
import org.joda.time.format.ISOPeriodFormat;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChargingProcess implements Comparable<ChargingProcess> {
    private static final Logger LOGGER = LoggerFactory.getLogger(ChargingProcess.class);

    @SerializedName("id")
    private String mId;
    @SerializedName("startDate")
    private String mStartDate;
    @SerializedName("endDate")
    private String mEndDate;
    @SerializedName("duration")
    private String mDuration;
    @SerializedName("amount")
    private String mAmount;
    @SerializedName("currency")
    private String mCurrency;
    @SerializedName("cpoName")
    private String mCpoName;
    @SerializedName("address")
    private String mAddress;
    @SerializedName("city")
    private String mCity;
    @SerializedName("evseId")
    private String evseId;
    @SerializedName("geoCoordinate")
    private Coordinates mGeoCoordinate;
    @SerializedName("consumptionInKwh")
    private String mConsumptionInKwh;
    @SerializedName("spotIdentification")
    private SpotIdentification mSpotIdentification;
    @SerializedName("product")
    private Product mProduct;
    /**
     * A primitive boolean, so it stays false when the JSON has no inProgress key.
     */
    @SerializedName("inProgress")
    private boolean mInProgress;
    @SerializedName("paymentStatus")
    private String paymentStatus;
    @SerializedName("rfidCardNumber")
    private String rfidCardNumber;
    @SerializedName("vehicleMileage")
    private String vehicleMileage;

    /**
     * Each call builds a fresh parser, so no SimpleDateFormat, which is not thread-safe, is
     * shared. The Z pattern expects a numeric offset such as +0100 right after the seconds.
     */
    private SimpleDateFormat getDateFormatFromResponse() {
        return new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ssZ", Locale.getDefault());
    }

    /**
     * The calendar starts at the current time and is overwritten by the parsed value. On a
     * ParseException the error is logged and the current time is returned in place of the start
     * date.
     */
    private Date getDateFromText(final String dateText) {
        final DateFormat format = getDateFormatFromResponse();
        final Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(dateText));
        } catch (ParseException e) {
            LOGGER.error("", e);
        }
        return calendar.getTime();
    }

    private DateFormat getLongDateFormat(Context context) {
        return android.text.format.DateFormat.getLongDateFormat(context);
    }

    /**
     * Uses the device's own time format when it is set to 24 hours. Otherwise it uses a 12-hour
     * pattern, so 14:05 prints as 2:05 followed by the locale's PM marker.
     */
    private DateFormat getTimeFormat(Context context) {
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            return android.text.format.DateFormat.getTimeFormat(context);
        }

        return new SimpleDateFormat("h:mm a", AppHelper.getLocale(context));
    }

    /**
     * Orders sessions by start instant, so an ascending sort puts the oldest first. Equal start
     * texts give 0. Different texts that name the same instant, such as one with a +0100 offset
     * and a clock one hour later than one with +0000, fall back to string comparison. This keeps
     * compareTo consistent with equals: it never returns 0 for unequal objects.
     */
    @Override
    public int compareTo(final ChargingProcess chargingActivity) {
        final long dateInCurObject = getDateFromText(mStartDate).getTime();
        final long dateInCompObject = getDateFromText(chargingActivity.mStartDate).getTime();

        if (equals(chargingActivity)) {
            return 0;
        } else {
            if (dateInCurObject > dateInCompObject) {
                return 1;
            } else if (dateInCurObject < dateInCompObject) {
                return -1;
            } else {
                return mStartDate.compareTo(chargingActivity.mStartDate);
            }
        }
    }

    /**
     * Two sessions are equal exactly when their start date texts match; every other field, the id
     * included, is ignored. A null start date on this object throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ChargingProcess)) {
            return false;
        }
        final ChargingProcess other = (ChargingProcess) obj;
        if (!mStartDate.equals(other.mStartDate)) {
            return false;
        }
        return true;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getAmount() {
        return mAmount;
    }

    /**
     * Returns 0 when the amount is null or not a number, because every exception from parsing is
     * swallowed; "12.5" gives 12.5.
     */
    public double getAmountInDouble() {
        double value = 0;
        try {
            value = Double.valueOf(getAmount());
        } catch (final Exception e) {
        }
        return value;
    }

    public String getCity() {
        return mCity;
    }

    public String getConsumptionInKwh() {
        return mConsumptionInKwh;
    }

    public String getCpoName() {
        return mCpoName;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public String getDuration() {
        return mDuration;
    }

    public String getEvseId() {
        return evseId;
    }

    /**
     * Rounds to two decimals using the default locale's separator, so "3" becomes 3.00 and
     * "12.345" becomes 12.34. Without a currency the bare number is returned; otherwise the
     * resource string receives the currency first and the number second.
     */
    public String getFormattedAmount(Context context) {
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String result = decimalFormat.format(getAmountInDouble());

        if (mCurrency == null) {
            return result;
        }
        return String.format(context.getString(R.string.android_logbook_price_display), mCurrency,
            result);
    }

    /**
     * A missing duration gives an empty string. Hours come from converting the whole period, so
     * days fold into them: "P1DT2H3M4S" prints 26:03:04 and "PT1H5M30S" prints 01:05:30.
     * Locale.ROOT keeps the digits ASCII whatever the device language.
     */
    public String getFormattedDuration(Context context) {
        final Period period = getPeriod();

        if (period == null) {
            return "";
        }

        return String.format(Locale.ROOT, "%1$02d:%2$02d:%3$02d",
            period.toStandardHours().getHours(), period.getMinutes(), period.getSeconds());
    }

    /**
     * Goes through getDateFromText like the start-time getter below, so an unparseable start date
     * shows the current date or time.
     */
    public String getFormattedStartDate(Context context) {
        return getLongDateFormat(context).format(getDateFromText(mStartDate));
    }

    public String getFormattedStartTime(Context context) {
        return getTimeFormat(context).format(getDateFromText(mStartDate));
    }

    public Coordinates getGeoCoordinate() {
        return mGeoCoordinate;
    }

    public String getId() {
        return mId;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    /**
     * A new ISO-8601 formatter is built on each call and parses text such as PT1H5M30S into a Joda
     * Period. Null gives null, while text the standard format rejects makes parsePeriod throw
     * IllegalArgumentException.
     */
    public Period getPeriod() {
        if (mDuration == null) {
            return null;
        }
        final PeriodFormatter formatter = new PeriodFormatterBuilder()
            .append(ISOPeriodFormat.standard()).toFormatter();
        return formatter.parsePeriod(mDuration);
    }

    public Product getProduct() {
        return mProduct;
    }

    public String getRfidCardNumber() {
        return rfidCardNumber;
    }

    public SpotIdentification getSpotIdentification() {
        return mSpotIdentification;
    }

    public String getVehicleMileage() {
        return vehicleMileage;
    }

    /**
     * Hashes only the start date text, matching equals, so hash-based collections treat sessions
     * with the same start text as one entry.
     */
    @Override
    public int hashCode() {
        return mStartDate.hashCode();
    }

    public boolean isInProgress() {
        return mInProgress;
    }

    public void setAddress(String address) {
        mAddress = address;
    }

    public void setAmount(String amount) {
        mAmount = amount;
    }

    public void setConsumptionInKwh(String consumptionInKwh) {
        mConsumptionInKwh = consumptionInKwh;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public void setDuration(String duration) {
        mDuration = duration;
    }

    public void setEndDate(String endDate) {
        mEndDate = endDate;
    }

    public void setEvseId(String evseId) {
        this.evseId = evseId;
    }

    public void setId(String id) {
        mId = id;
    }

    public void setInProgress(boolean inProgress) {
        mInProgress = inProgress;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setRfidCardNumber(String rfidCardNumber) {
        this.rfidCardNumber = rfidCardNumber;
    }

    public void setSpotIdentification(SpotIdentification spotIdentification) {
        mSpotIdentification = spotIdentification;
    }

    public void setStartDate(String startDate) {
        mStartDate = startDate;
    }

    public void setVehicleMileage(String vehicleMileage) {
        this.vehicleMileage = vehicleMileage;
    }

    /**
     * Writes the same field as setCurrency.
     */
    public void setmCurrency(String mCurrency) {
        this.mCurrency = mCurrency;
    }
}
