package oracle.cloud.mobile.authorization;

/**
 * The states BaseAuthService moves through.
 */
enum ServiceState {
    /**
     * The agent sets PRE_SETUP before each login so that setup runs again.
     */
    PRE_SETUP,
    SETUP_DONE,
    AUTH_DONE,
    EXCEPTION,
    LOGOUT_DONE
}
