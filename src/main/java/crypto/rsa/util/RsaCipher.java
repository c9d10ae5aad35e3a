package crypto.rsa.util;

import android.util.Base64;

import crypto.rsa.exception.EncryptionException;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 v1.5) encryption with a public key given as "exponent|modulus" in hex.
 */
public class RsaCipher {

    private final String publicKey;

    public RsaCipher(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * @return the Base64 of the encrypted UTF-8 bytes of the text
     */
    public String encrypt(String text) throws EncryptionException {
        try {
            // The key must contain "|". Without it, parts[1] throws, and that is rethrown as
            // EncryptionException.
            String[] parts = publicKey.split("\\|");
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new RSAPublicKeySpec(new BigInteger(parts[1], 16), new BigInteger(parts[0], 16)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // PKCS#1 v1.5 limits the plaintext to the modulus length minus 11 bytes; longer text
            // fails in doFinal. NO_WRAP keeps the result on one line.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new EncryptionException(e.getMessage(), e);
        }
    }
}
