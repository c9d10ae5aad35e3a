package crypto.rsa;

import android.text.TextUtils;

import crypto.rsa.exception.EncryptionException;
import crypto.rsa.exception.MissingKeyException;
import crypto.rsa.util.LuhnChecker;
import crypto.rsa.util.RsaCipher;

/**
 * Class for RSA encryption of RFIDs
 */
public class RsaEncryptor {

    private String publicKey;
    /**
     * A lazily created singleton with no synchronisation, so the first call should be made from
     * one thread.
     */
    private static RsaEncryptor instance;

    private RsaEncryptor() { }

    public static RsaEncryptor getInstance() {

        if (instance == null) {
            instance = new RsaEncryptor();
        }

        return instance;
    }

    /**
     * Encrypts the provided RFID
     *
     * @param rfid to be encrypted
     * @return encrypted RFID
     * @throws MissingKeyException in case no public key is stored
     *                             in the instance
     * @throws EncryptionException in case the RFID cannot be
     *                             properly encrypted
     */
    public String encrypt(String rfid) throws MissingKeyException, EncryptionException {

        RsaCipher rc;

        // A null or empty key is rejected before any cipher is built.
        if (!TextUtils.isEmpty(publicKey)) {
            rc = new RsaCipher(publicKey);

        } else {
            throw new MissingKeyException("No public key was found!");
        }

        try {
            // A new cipher is built on each call, so a key change through setPublicKey takes
            // effect at once.
            return rc.encrypt(rfid);

        } catch (EncryptionException ee) {
            throw ee;
        }
    }

    public boolean checkLuhn(String cardNo) {
        return LuhnChecker.isValid(cardNo);
    }

    /**
     * @param publicKey the publicKey to set
     */
    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
