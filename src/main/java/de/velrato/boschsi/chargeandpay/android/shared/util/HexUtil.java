package de.velrato.boschsi.chargeandpay.android.shared.util;

/** Lower-case hexadecimal text of bytes, two characters per byte. */
public final class HexUtil {
    public static String encode(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The masks drop sign extension: byte -1 gives "ff", not a negative digit.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
