// Stand-in for the security library oracle.idm.mobile (not served by any registry).
package oracle.idm.mobile;

/**
 * A failure of the security service: an HTTP status, or one of OMMobileSecurityService's codes.
 */
public class OMMobileSecurityException extends Exception {

    private final int errorCode;

    public OMMobileSecurityException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
