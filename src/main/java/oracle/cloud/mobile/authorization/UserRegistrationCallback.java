package oracle.cloud.mobile.authorization;

import oracle.cloud.mobile.exception.ServiceProxyException;

/**
 * Told when a user details request ends, with the user or the error.
 */
public interface UserRegistrationCallback {
    /**
     * On an offline failure both the error and the user given are passed.
     */
    void onComplete(ServiceProxyException exception, User user);
}
