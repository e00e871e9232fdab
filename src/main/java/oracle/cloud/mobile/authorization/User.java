package oracle.cloud.mobile.authorization;

import java.util.Map;

/**
 * A backend user: the login credentials and the profile fields the server returns.
 */
public class User {

    private final String username;
    private final String password;
    private final Map<String, Object> properties;

    /**
     * Properties are kept as given, not copied. Users built by PopulateUserDetails hold every
     * field of the server's answer.
     */
    public User(String username, String password, Map<String, Object> properties) {
        this.username = username;
        this.password = password;
        this.properties = properties;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
