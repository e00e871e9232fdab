// Stand-in for the security library oracle.idm.mobile (not served by any registry).
package oracle.idm.mobile;

/**
 * A logged in session.
 */
public class OMAuthenticationContext {

    private final String offlineCredentialKey;

    OMAuthenticationContext(String offlineCredentialKey) {
        this.offlineCredentialKey = offlineCredentialKey;
    }

    /**
     * The key under which the session's credentials are kept in OMCredentialStore.
     */
    public String getOfflineCredentialKey() {
        return offlineCredentialKey;
    }
}
