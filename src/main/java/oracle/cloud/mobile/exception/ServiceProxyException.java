package oracle.cloud.mobile.exception;

/**
 * Error reported by the backend client; the code is the HTTP status or security library error
 * code when there is one, else 0.
 */
public class ServiceProxyException extends Exception {

    private final int errorCode;

    public ServiceProxyException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public ServiceProxyException(String message) {
        // Code 0 because no HTTP status applies.
        this(0, message, null);
    }

    public ServiceProxyException(Throwable cause) {
        // Takes the cause's message, which may be null; the code stays 0.
        this(0, cause.getMessage(), cause);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
