package oracle.cloud.mobile.authorization;

/**
 * The schemes the agent can send: the user's basic credentials, or the backend's anonymous key.
 */
public enum AuthType {
    BASIC_AUTH,
    /**
     * ANONYMOUS makes getAccessToken return the configured anonymous key instead of the user's
     * credentials.
     */
    ANONYMOUS
}
