package crypto.rsa.exception;

/**
 * Exception thrown when no public key is available
 */
public class MissingKeyException extends Exception {

    /**
     * Raised when encryption is attempted with no public key set.
     */
    public MissingKeyException(String detailMessage) {
        super(detailMessage);
    }
}
