package oracle.cloud.mobile.authorization;

import oracle.cloud.mobile.exception.ServiceProxyException;

/**
 * Told whether the server still accepts the credential: null on success, else the error.
 */
public interface RefreshTokenCallback {
    /**
     * Null means the server accepted the credential; a refusal carries the HTTP status as its
     * code.
     */
    void onCompletion(ServiceProxyException exception);
}
