package oracle.cloud.mobile.authorization;

import oracle.cloud.mobile.config.BaseConfig;

/**
 * Settings every authorization flavour needs: the backend's base URL, the offline switch, and the
 * credentials of the login in progress.
 */
public class BaseAuthConfig {

    static final String BASE_URL = "baseUrl";
    static final String OFFLINE_AUTH_ENABLED = "offlineAuthEnabled";
    private final String url;
    private final boolean offlineAuthEnabled;
    private String username;
    private String password;

    public BaseAuthConfig(BaseConfig.Parser parser) {
        // Both are read once at construction; a missing baseUrl gives null and a missing offline
        // flag gives false.
        this.url = parser.getString(BASE_URL);
        this.offlineAuthEnabled = parser.getBoolean(OFFLINE_AUTH_ENABLED);
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    /**
     * The agent sets the username and password for each login attempt, before the service
     * authorizes.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean getOfflineAuthEnabled() {
        return offlineAuthEnabled;
    }

    /**
     * The scheme of the credentials this config holds.
     */
    public AuthType getAuthType() {
        // Always BASIC_AUTH here, whatever scheme the agent is switched to.
        return AuthType.BASIC_AUTH;
    }
}
