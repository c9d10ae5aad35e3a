package crypto.rsa.exception;

/**
 * Class for exception in case RFID cannot be encrypted
 */
public class EncryptionException extends Exception {

    /**
     * Keeps the underlying cipher failure as the cause.
     */
    public EncryptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
