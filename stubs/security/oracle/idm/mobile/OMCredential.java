// Stand-in for the security library oracle.idm.mobile (not served by any registry).
package oracle.idm.mobile;

/**
 * A stored user name and its encrypted password.
 */
public class OMCredential {

    private final String userName;
    private final String userPassword;

    public OMCredential(String userName, String userPassword) {
        this.userName = userName;
        this.userPassword = userPassword;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPassword;
    }
}
