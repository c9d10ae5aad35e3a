/*
 * Static checks on CharSequence input, built on Android TextUtils and Patterns. Every validity
 * check rejects null or empty input, and the length bounds go through two private helpers.
 */
package de.velrato.boschsi.chargeandpay.android.validation.rules;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Pattern;

public final class Validators {

    public static boolean isBlank(CharSequence value) {
        if (TextUtils.isEmpty(value)) return true;
        // Whitespace-only text trims to length 0, so "   " counts as blank.
        return TextUtils.getTrimmedLength(value) <= 0;
    }

    public static boolean isSameText(CharSequence inputText, CharSequence testText) {
        // A null input never matches, even when testText is also null.
        if (inputText == null) return false;
        return TextUtils.equals(inputText, testText);
    }

    public static boolean isNotBlank(CharSequence inputText) {
        if (TextUtils.isEmpty(inputText)) return false;
        return TextUtils.getTrimmedLength(inputText) > 0;
    }

    public static boolean isValidEmail(CharSequence inputText) {
        if (isBlank(inputText)) return false;
        if (Patterns.EMAIL_ADDRESS.matcher(inputText).matches()) {
            CharSequence domain = inputText.subSequence(inputText.toString().indexOf("@") + 1, inputText.length());
            return Patterns.DOMAIN_NAME.matcher(domain).matches();
        }
        return false;
    }

    private static boolean hasAtMostLength(CharSequence inputText, int maxLength) {
        // Null counts as within any maximum, unlike hasAtLeastLength, which rejects it.
        if (inputText == null) return true;
        if (inputText.length() <= maxLength) return true;
        return false;
    }

    private static boolean hasAtLeastLength(CharSequence inputText, int minLength) {
        if (inputText == null) return false;
        if (inputText.length() >= minLength) return true;
        return false;
    }

    public static boolean isValidPassword8(CharSequence inputText) {
        if (TextUtils.isEmpty(inputText)) return false;
        // Together with the next check this accepts lengths 8 through 100 inclusive; the raw
        // length is used, so spaces count.
        if (!hasAtLeastLength(inputText, 8)) return false;
        if (!hasAtMostLength(inputText, 100)) return false;

        return true;
    }

    public static boolean isValidPassword6(CharSequence inputText) {
        if (TextUtils.isEmpty(inputText)) return false;
        if (!hasAtLeastLength(inputText, 6)) return false;
        if (!hasAtMostLength(inputText, 100)) return false;

        return true;
    }

    public static boolean isValidIdentifier(CharSequence inputText) {
        if (isBlank(inputText)) return false;
        if (!hasAtLeastLength(inputText, 1)) return false;
        if (!hasAtMostLength(inputText, 32)) return false;
        // Allows letters of either case, digits, underscore and hyphen; with the checks above that
        // means 1 to 32 such characters, e.g. "user_01".
        final Pattern idPattern = Pattern.compile("[a-z0-9_-]+", Pattern.CASE_INSENSITIVE);
        return idPattern.matcher(inputText).matches();
    }
}
