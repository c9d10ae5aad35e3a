/*
 * Formats and checks payment card fields as the user types, and copies accepted values into a
 * shared CardInfo. Each bind method attaches a TextWatcher to one EditText. The number and expiry
 * watchers reshape the Editable in place, color the text by validity, store the value or an empty
 * string, and may move focus to the next field. The expiry watcher depends on onTextChanged
 * running before afterTextChanged, because the delete flag it stores on CardInfo controls the
 * auto-formatting. Static helpers format dates, pick brand drawables, and split and check expiry
 * text.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.bosch.si.boschapp.R;

import de.velrato.boschsi.chargeandpay.android.shared.api.model.adyen.CardInfo;

import java.util.Calendar;

public class CardInputBinder {

    /**
     * Formats month and year as expiry date.
     *
     * @param month mm
     * @param year  yy
     * @return mm/yy
     */
    public static String getExpDate(final int month, final int year) {
        // Pads single-digit months with a leading zero and keeps the last two digits of the year,
        // so (3, 2027) gives 03/27.
        return (month < 10 ? "0" + month : month) + "/" + (year % 100);
    }

    /**
     * Formats a day with two digits.
     *
     * @param day dd
     * @return xx
     */
    public static String getDay(final int day) {
        // (7) gives 07; values of 10 or more are returned as their digits unchanged.
        return (day < 10 ? "0" : "") + day;
    }

    /**
     * Shortens a year to its last two digits.
     *
     * @param year yyyy
     * @return yy
     */
    public static String getYear(final int year) {
        // 2031 % 100 gives 31; the empty-string concatenation only turns the int into text.
        return year % 100 + "";
    }

    /**
     * Converts input value to card image.
     *
     * @return R.drawable.card
     */
    public static int getCardTypeDrawable(final String adyenBrand) {

        // Matching ignores case, so VISA and visa pick the same drawable. The brand string must
        // not be null, since equalsIgnoreCase is called on it. Any code not listed falls through
        // to the unknown-card drawable.
        if (adyenBrand.equalsIgnoreCase("amex")) {
            return R.drawable.ady_card_amex;

        } else if (adyenBrand.equalsIgnoreCase("dinners")) {
            return R.drawable.ady_card_diners;

        } else if (adyenBrand.equalsIgnoreCase("discover")) {
            return R.drawable.ady_card_discover;

        } else if (adyenBrand.equalsIgnoreCase("elo")) {
            return R.drawable.ady_card_elo;

        } else if (adyenBrand.equalsIgnoreCase("hipercard")) {
            return R.drawable.ady_card_hipercard;

        } else if (adyenBrand.equalsIgnoreCase("jcb")) {
            return R.drawable.ady_card_jcb;

        } else if (adyenBrand.equalsIgnoreCase("mc")) {
            return R.drawable.ady_card_mastercard;

        } else if (adyenBrand.equalsIgnoreCase("paypal")) {
            return R.drawable.pp_acceptance_large;

        } else if (adyenBrand.equalsIgnoreCase("unionpay")) {
            return R.drawable.ady_card_unionpay;

        } else if (adyenBrand.equalsIgnoreCase("visa")) {
            return R.drawable.ady_card_visa;

        } else if (adyenBrand.equalsIgnoreCase("bijcard")) {
            return R.drawable.ady_card_bijcard;

        } else {
            return R.drawable.ady_card_unknown;
        }
    }

    /**
     * Checks that the entered expiry date is not in the past.
     *
     * @return true if the expiry date is still valid
     */
    public static boolean isExpiryValid(final EditText textViewCardExpiry) {
        final Calendar currentCalendar = Calendar.getInstance();
        final int currentMonth = currentCalendar.get(Calendar.MONTH);
        final int currentYear = currentCalendar.get(Calendar.YEAR);

        // A missing field counts as an invalid expiry.
        if (textViewCardExpiry == null) {
            return false;
        }

        final String dateString = textViewCardExpiry.getText().toString();

        final String[] dateTokens = splitCardExpiry(dateString);

        // wrong format of date
        if (dateTokens.length != 2) {
            return false;
        }

        // Both tokens must be numeric, because Integer.valueOf throws NumberFormatException
        // otherwise and nothing here catches it. The year token is prefixed with 20, so 27 becomes
        // 2027.
        final int month = Integer.valueOf(dateTokens[0]);

        final int year = Integer.valueOf("20" + dateTokens[1]);

        // The year decides first: an earlier year is invalid and a later one is valid. Within the
        // current year only a month greater than currentMonth passes, and an equal month falls to
        // the final else and returns false.
        if (year < currentYear) {
            return false;
        } else if (year == currentYear && month < currentMonth) {
            return false;
        } else if (year == currentYear && month > currentMonth) {
            return true;
        } else if (year > currentYear) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Binds event for EditText
     *
     * @param editTextExpiry - Expiry Date Text Field
     * @param nextField      - Focus Transition
     */
    public static void bindExpiryDate(final Context context, final EditText editTextExpiry, final CardInfo cardInfo, final EditText nextField) {

        editTextExpiry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Auto-formatting is skipped when the last edit was flagged as a deletion, so
                // backspacing over the slash or a leading zero is not undone by inserting them
                // again.
                if (!cardInfo.isDelKeyPressed()) {
                    if (s.length() == 1) {
                        // A lone slash typed as the first character is removed.
                        if (s.toString().equals("/")) {
                            s.clear();
                        }

                        // A first digit from 2 to 9 can only start the months 02 to 09, so a 0 is
                        // prepended. Typing 3 ends up as 03/, because changing s here re-enters
                        // this watcher and the two-character step then adds the slash.
                        if (AppHelper.parseIntSafe(s.toString()) > 1) {
                            s.insert(0, "0");
                        }
                    }
                    if (s.length() == 2) {
                        // Two characters that parse above 12 or to 0, such as 13 or 00, are wiped.
                        // A pair that already holds a slash gets a leading 0. Any other month,
                        // such as 12, gets the slash appended, giving 12/.
                        if (AppHelper.parseIntSafe(s.toString()) > 12 || AppHelper.parseIntSafe(s.toString()) == 0) {
                            s.delete(0, 2);

                        } else if (s.toString().contains("/")) {
                            s.insert(0, "0");

                        } else {
                            s.insert(2, "/");
                        }
                    }
                }

                // This runs even after deletions: text longer than two characters without a slash,
                // such as a pasted 0827, gets one at index 2, giving 08/27.
                if (s.toString().indexOf("/") < 0 && s.length() > 2) {
                    s.insert(2, "/");
                }

                // Five characters is the full mm/yy shape, and only then is isExpiryValid
                // consulted. CardInfo receives the text only when it is valid and an empty string
                // otherwise, so this watcher never stores a partial date.
                if (s.length() == 5 && isExpiryValid(editTextExpiry)) {
                    setValidityColor(context, editTextExpiry, true);
                    cardInfo.setExpiryDate(s.toString());

                    if (nextField != null) {
                        nextField.requestFocus();
                    }
                } else {
                    setValidityColor(context, editTextExpiry, false);
                    cardInfo.setExpiryDate("");
                }
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // before == 1 means the edit replaced one existing character, as a single
                // backspace does; afterTextChanged reads this flag for the same edit.
                if (before == 1) {
                    cardInfo.setDelKeyPressed(true);
                } else {
                    cardInfo.setDelKeyPressed(false);
                }
            }
        });
    }

    /**
     * Binds holder name.
     *
     * @param editTextHolder
     * @param cardInfo
     */
    public static void bindHolderName(final EditText editTextHolder, final CardInfo cardInfo) {

        editTextHolder.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence sHolderName, final int start, final int before, final int count) {
            }


            @Override
            public void beforeTextChanged(final CharSequence sHolderName, final int start, final int count, final int after) {
            }


            @Override
            public void afterTextChanged(final Editable sHolderName) {

                // Empty text is stored as an empty string, so CardInfo holds exactly what the
                // field shows.
                final String holderName = editTextHolder.getText().toString();
                if (!TextUtils.isEmpty(holderName)) {
                    cardInfo.setHolderName(holderName);
                } else {
                    cardInfo.setHolderName("");
                }
            }
        });
    }


    /**
     * Binds event for EditText
     *
     * @param editText
     * @param nextField
     */
    public static void bindCardNumber(final Context context, final EditText editText, final CardInfo cardInfo, final EditText nextField) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // 19 characters is a 16-digit number in four groups of four with three delimiters,
                // as formatCardInput builds it. Focus moves on only when the edit added characters
                // (before < count), so deleting back to 19 does not jump away.
                if (editText.getText().toString().length() == 19) {
                    if (before < count) {
                        if (nextField != null) {
                            nextField.requestFocus();
                        }
                    }
                }
            }


            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }


            @Override
            public void afterTextChanged(final Editable s) {
                // Formatting runs before checkLuhn, so both the check and CardInfo see the
                // delimited text rather than bare digits. A failing number stores an empty string
                // and shows the error color.
                formatCardInput(editText, s, cardInfo.getSpace());
                final String cardNumber = editText.getText().toString();
                // checks the card number with the card validation library
                if (crypto.rsa.RsaEncryptor.getInstance().checkLuhn(cardNumber)) {
                    cardInfo.setNumber(cardNumber);
                    setValidityColor(context, editText, true);
                } else {
                    cardInfo.setNumber("");
                    setValidityColor(context, editText, false);
                }
            }
        });
    }


    /**
     * Binds event for EditText
     *
     * @param editText
     * @param cardInfo
     */
    public static void bindCvc(final EditText editText, final CardInfo cardInfo) {
        editText.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(final CharSequence sCVC, final int start, final int before, final int count) {
            }


            @Override
            public void beforeTextChanged(final CharSequence sCVC, final int start, final int count, final int after) {
            }


            @Override
            public void afterTextChanged(final Editable sCVC) {
                // The CVC is stored once it has three or more characters; shorter input clears it
                // to an empty string.
                if (editText.getText().toString().length() >= 3) {
                    cardInfo.setCvc(sCVC.toString());

                } else {
                    cardInfo.setCvc("");
                }
            }
        });
    }


    /**
     * Formats card number input.
     *
     * @param editCardNumber
     * @param charseqCardNumber
     * @param cardNumberDelimiter
     */
    public static void formatCardInput(final EditText editCardNumber, final Editable charseqCardNumber, final char cardNumberDelimiter) {
        //adapt selected image
        setCardBrandDrawable(charseqCardNumber.toString(), editCardNumber);

        //delete from card number if divider was deleted
        if (charseqCardNumber.length() > 0
                && (charseqCardNumber.length()) % 5 == 0
                && cardNumberDelimiter == charseqCardNumber.charAt(charseqCardNumber.length() - 1)) {
            // A length that is a multiple of 5 and ends in the delimiter means a digit after a
            // separator was just deleted. Backspacing 1234 5 leaves 1234 plus the delimiter, and
            // trimming that gives 1234, so one backspace removes both.
            charseqCardNumber.delete(charseqCardNumber.length() - 1, charseqCardNumber.length());
        }

        //insert divider in card number after 4 numbers
        if (charseqCardNumber.length() > 0
                && (charseqCardNumber.length()) % 5 == 0
                && Character.isDigit(charseqCardNumber.charAt(charseqCardNumber.length() - 1))) {
            // A length that is a multiple of 5 and ends in a digit means a fifth digit was typed
            // into a group, so the delimiter goes in front of it and 12345 becomes 1234 5. After
            // the trim above, the length is one below a multiple of 5, so the two steps never both
            // change the same text.
            final int position = charseqCardNumber.length() - 1;
            charseqCardNumber.insert(position, String.valueOf(cardNumberDelimiter));
        }
    }

    /**
     * Splits the expiry date at the slash.
     *
     * @param expiryDate
     * @return month and year parts
     */
    public static String[] splitCardExpiry(final String expiryDate) {

        // No limit is passed, so trailing empty strings are dropped: 08/27 gives two tokens, while
        // 08/ gives one and fails the two-token check.
        return expiryDate.split("/");
    }


    /**
     * This operation changes color of the EditText field according to validity.
     *
     * @param context
     * @param editText Expiry Date or Card Number editText field
     * @param valid    If data is valid use the primary text color, else the error color.
     */
    public static void setValidityColor(final Context context, final EditText editText, final boolean valid) {
        editText.setTextColor(ContextCompat.getColor(context, valid ? R.color.color_text_primary : R.color.color_error));
    }

    /**
     * This metod attaches the image to the right of the EditText field depending on the entered credit card number.
     *
     * @param sCardNumber card number
     * @param editTxtCard EditText field of card number
     */
    public static void setCardBrandDrawable(final String sCardNumber, final EditText editTxtCard) {
        // Only plain spaces are stripped. Empty or all-space text removes every compound drawable
        // and skips brand detection.
        if (TextUtils.isEmpty(sCardNumber.replaceAll(" ", ""))) {
            editTxtCard.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            return;
        }

        // The matched brand's drawable goes into the right-hand slot, following the left, top,
        // right, bottom argument order. Any brand without its own case shows the unknown-card
        // image.
        final CardBrand brand = CardBrand.fromNumber(sCardNumber.replaceAll(" ", ""));
        switch (brand) {
            case AMEX:
                editTxtCard.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ady_card_amex, 0);
                break;
            case DINNERS:
                editTxtCard.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ady_card_diners, 0);
                break;
            case DISCOVER:
                editTxtCard.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ady_card_discover, 0);
                break;
            case ELO:
                editTxtCard.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ady_card_elo, 0);
                break;
            case HIPERCARD:
                editTxtCard.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ady_card_hipercard, 0);
                break;
            case JCB:
                editTxtCard.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ady_card_jcb, 0);
                break;
            case VISA:
                editTxtCard.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ady_card_visa, 0);
                break;
            case MASTERCARD:
                editTxtCard.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ady_card_mastercard, 0);
                break;
            case UNION_PAY:
                editTxtCard.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ady_card_unionpay, 0);
                break;
            default:
                editTxtCard.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ady_card_unknown, 0);
                break;
        }
    }
}
