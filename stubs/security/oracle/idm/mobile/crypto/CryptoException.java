// Stand-in for the security library oracle.idm.mobile (not served by any registry).
package oracle.idm.mobile.crypto;

/**
 * A failed encryption or decryption.
 */
public class CryptoException extends Exception {

    CryptoException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
