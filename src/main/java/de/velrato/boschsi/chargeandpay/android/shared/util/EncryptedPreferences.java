/*
 * Wraps one private SharedPreferences file so each value is stored AES-CBC encrypted under a key
 * hashed from the password, and, when enabled, each entry name is replaced by its keyed HMAC. The
 * constructor fixes key, file and key mode; putValue, getValue and contains all map the name
 * through toKey first, so the same name with the same password always finds the same entry.
 * Failures of the crypto code or of stored data are rethrown unchecked as
 * EncryptedPreferencesException.
 */
package de.velrato.boschsi.chargeandpay.android.shared.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences file whose values are AES-encrypted with a key derived (SHA-256) from the
 * password; with encryptKeys the keys are stored as their HMAC-SHA256, so they are unreadable too.
 * Another password cannot read the values.
 */
public class EncryptedPreferences {
    private final SharedPreferences prefs;
    private final SecretKeySpec key;
    private final boolean encryptKeys;

    public EncryptedPreferences(Context context, String name, String password, boolean encryptKeys) {
        try {
            // SHA-256 yields 32 bytes, so the cipher runs as AES-256 for any password length.
            this.key = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)), "AES");
        } catch (GeneralSecurityException e) {
            throw new EncryptedPreferencesException(e);
        }
        this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
    }

    public void putValue(String name, String value) {
        // A null value deletes the entry instead of storing it.
        if (value == null) {
            prefs.edit().remove(toKey(name)).apply();
            return;
        }
        try {
            // A fresh random IV per write makes the same value stored twice produce different
            // text.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Stored layout is IV then ciphertext, Base64 without line breaks; e.g. "hi" pads to
            // 16 bytes, giving 32 bytes in all and 44 characters.
            byte[] out = Arrays.copyOf(iv, iv.length + enc.length);
            System.arraycopy(enc, 0, out, iv.length, enc.length);
            prefs.edit().putString(toKey(name), Base64.encodeToString(out, Base64.NO_WRAP)).apply();
        } catch (GeneralSecurityException e) {
            throw new EncryptedPreferencesException(e);
        }
    }

    /** The stored value, or null when none is stored under this name. */
    public String getValue(String name) {
        String stored = prefs.getString(toKey(name), null);
        if (stored == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first 16 bytes are the IV written by putValue; data shorter than that, or not
            // valid Base64, ends in the exception too.
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new EncryptedPreferencesException(e);
        }
    }

    public boolean contains(String name) {
        return prefs.contains(toKey(name));
    }

    public void clear() {
        // Removes every entry of the file, also any written without this class.
        prefs.edit().clear().apply();
    }

    private String toKey(String name) {
        if (!encryptKeys) {
            return name;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(key);
            return HexUtil.encode(mac.doFinal(name.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new EncryptedPreferencesException(e);
        }
    }

    public static class EncryptedPreferencesException extends RuntimeException {
        public EncryptedPreferencesException(Throwable cause) {
            super(cause);
        }
    }
}
