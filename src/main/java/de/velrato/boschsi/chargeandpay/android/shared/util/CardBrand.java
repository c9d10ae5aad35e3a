/*
 * Tells a card brand by trying each constant's prefix pattern in declaration order; the first
 * match wins, so order settles overlapping prefixes.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

/** Card brand told from the leading digits of a card number (first matching brand wins). */
public enum CardBrand {
    ELO("^(4011|4312|4389|4514|4576|5041|5066|5067|509|6277|6362|6363|650|6516|6550)"),
    HIPERCARD("^(606282|3841)"),
    AMEX("^3[47]"),
    DINNERS("^(30[0-5]|36|38)"),
    JCB("^35(2[89]|[3-8])"),
    DISCOVER("^(6011|64[4-9]|65)"),
    UNION_PAY("^62"),
    VISA("^4"),
    MASTERCARD("^(5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[01]|2720)"),
    UNKNOWN("$^");

    private final java.util.regex.Pattern prefix;

    CardBrand(String prefix) {
        this.prefix = java.util.regex.Pattern.compile(prefix);
    }

    /**
     * Example: "4011..." hits ELO before VISA's "^4" is tried; otherwise UNKNOWN, whose pattern
     * never matches a nonempty number.
     */
    public static CardBrand fromNumber(String number) {
        for (CardBrand brand : values()) {
            if (brand.prefix.matcher(number).find()) {
                return brand;
            }
        }
        return UNKNOWN;
    }
}
