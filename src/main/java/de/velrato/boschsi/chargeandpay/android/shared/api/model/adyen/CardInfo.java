/*
 * Collects what the user typed for a card and turns it into an RSA-encrypted JSON payload.
 * setExpiryDate splits the entered expiry through CardInputBinder into a month and a four-digit
 * year. serialize writes the generation time, number, holder, CVC, month and year as JSON and
 * passes the string to RsaEncryptor's shared instance. toString builds a shorter JSON with only
 * the time, the first three number characters and the holder name. generationTime must be set
 * before either of those calls, since formatting a null Date throws.
 */
package de.velrato.boschsi.chargeandpay.android.shared.api.model.adyen;

import android.text.TextUtils;

import crypto.rsa.RsaEncryptor;

import de.velrato.boschsi.chargeandpay.android.shared.util.CardInputBinder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the actual user entered card information.
 */
public class CardInfo {

    /**
     * flag to identify if delete key pressed or not.
     */
    private boolean delKeyPressed;
    private char space;
    private Date generationTime;
    private String number;     // Card Number
    private String holderName; // Card Holder Name
    private String cvc;
    private String expiryDate;
    /**
     * Derived fields: setExpiryDate overwrites both, so values set here directly are lost on the
     * next expiry date.
     */
    private String expiryMonth;
    private String expiryYear;

    private void resetExpiryMonthAndYear() {
        setExpiryMonth("");
        setExpiryYear("");
    }

    private void setExpiryMonthAndYear() {
        String[] monthYear;
        // The split runs only for a non-empty date, and the assignment inside the condition keeps
        // its result. Any split other than exactly two parts clears month and year to empty
        // strings rather than null.
        if (!TextUtils.isEmpty(expiryDate) && (monthYear = CardInputBinder.splitCardExpiry(expiryDate)).length == 2) {
            setExpiryMonth(monthYear[0]);
            // The year part is prefixed with "20", so a two-digit part YY becomes 20YY, and a
            // four-digit part would become six digits.
            setExpiryYear("20" + monthYear[1]);
        } else {
            resetExpiryMonthAndYear();
        }
    }

    public String getCvc() {
        return cvc;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public Date getGenerationTime() {
        return generationTime;
    }

    public String getHolderName() {
        return holderName;
    }

    public String getNumber() {
        return number;
    }

    public char getSpace() {
        return space;
    }

    public boolean isDelKeyPressed() {
        return delKeyPressed;
    }

    /**
     * Validates the entered data is sufficient
     *
     * @return true of cvc, number and expiryDate present
     */
    public boolean isValid() {
        // Checks presence only: the holder name is not required, and the content of the fields is
        // not checked.
        return !(TextUtils.isEmpty(number) || TextUtils.isEmpty(cvc) || TextUtils.isEmpty(expiryDate));
    }

    /**
     * Encrypt serialized data.
     *
     * @return encrypted data
     */
    public String serialize() throws crypto.rsa.exception.MissingKeyException, crypto.rsa.exception.EncryptionException {
        JSONObject json = new JSONObject();
        // A new SimpleDateFormat is built on each call, so no formatter instance is shared between
        // calls. The UTC zone matches the literal 'Z' suffix that the pattern prints.
        SimpleDateFormat iso8601Date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); //$NON-NLS-1$
        iso8601Date.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
        String encryptedCardInfo = null;
        try {
            // Throws NullPointerException if generationTime was never set, before anything is
            // encrypted. JSONObject.put with a null value removes the key, so any field left unset
            // is omitted from the JSON.
            json.put("generationtime", iso8601Date.format(generationTime)); //$NON-NLS-1$
            json.put("number", number); //$NON-NLS-1$
            json.put("holderName", holderName); //$NON-NLS-1$
            json.put("cvc", cvc); //$NON-NLS-1$
            json.put("expiryMonth", expiryMonth); //$NON-NLS-1$
            json.put("expiryYear", expiryYear); //$NON-NLS-1$
            // The encryption exceptions are declared and propagate to the caller; only
            // JSONException is caught, in which case null is returned.
            encryptedCardInfo = RsaEncryptor.getInstance().encrypt(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return encryptedCardInfo;
    }

    public void setCvc(String cvc) {
        this.cvc = cvc;
    }

    public void setDelKeyPressed(boolean delKeyPressed) {
        this.delKeyPressed = delKeyPressed;
    }

    /**
     * Month and year are recomputed from each new value, so passing null or "" clears them to
     * empty strings.
     */
    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
        setExpiryMonthAndYear();
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public void setGenerationTime(Date generationTime) {
        this.generationTime = generationTime;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSpace(char space) {
        this.space = space;
    }

    @Override
    public String toString() {
        JSONObject testCardInfo = new JSONObject();
        // Uses the same UTC timestamp format as serialize.
        SimpleDateFormat iso8601Date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); //$NON-NLS-1$
        iso8601Date.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
        try {
            testCardInfo.put("generationtime", iso8601Date.format(generationTime)); //$NON-NLS-1$
            // number must be non-null here or this throws. Numbers shorter than four characters
            // are left out, and longer ones keep only their first three characters, so "123456"
            // gives "123".
            if (number.length() >= 4)
                testCardInfo.put("number", number.substring(0, 3)); //$NON-NLS-1$
            testCardInfo.put("holderName", holderName); //$NON-NLS-1$
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On JSONException the partly filled object is still returned.
        return testCardInfo.toString();
    }
}
