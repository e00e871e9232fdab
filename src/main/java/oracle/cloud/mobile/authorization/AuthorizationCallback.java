package oracle.cloud.mobile.authorization;

import oracle.cloud.mobile.exception.ServiceProxyException;

/**
 * Told when an authorization request ends: null on success, else the error.
 */
public interface AuthorizationCallback {
    /**
     * Null means success. The agent's NO_SSO refusals also arrive here.
     */
    void onCompletion(ServiceProxyException exception);
}
