/*
 * Reads the basic-auth settings from the parser of a BaseConfig once, in the constructor. The
 * login and logout URLs are built by appending fixed platform paths to the configured baseUrl,
 * while the anonymous key and mobile backend ID are copied as read.
 */
package oracle.cloud.mobile.authorization;

import oracle.cloud.mobile.config.BaseConfig;

public class BasicAuthConfig  extends BaseAuthConfig {

    static final String AUTH_LOGIN_URL="/mobile/platform/users/login";
    static final String AUTH_LOGOUT_URL="/mobile/platform/users/logout";
    static final String AUTH_ANONYMOUS_TOKEN="anonymousKey";
    static final String AUTH_BACKEND_ID = "mobileBackendID";
    private final String loginURL;
    private final String logoutURL;
    private final String anonToken;
    private final String mMobileBackendID;

    public BasicAuthConfig(BaseConfig baseConfig){
        super(baseConfig.getParser());
        // No separator is added, so a baseUrl ending in a slash yields a double slash before
        // mobile/platform/users/login.
        this.loginURL = baseConfig.getParser().getString("baseUrl") + AUTH_LOGIN_URL;
        this.logoutURL = baseConfig.getParser().getString("baseUrl") + AUTH_LOGOUT_URL;
        this.anonToken = baseConfig.getParser().getString(AUTH_ANONYMOUS_TOKEN);
        this.mMobileBackendID = baseConfig.getParser().getString(AUTH_BACKEND_ID);
    }

    public String getAnonToken() {
        return anonToken;
    }


    public String getLogoutURL(){
        return logoutURL;
    }
    public String getLoginURL(){
        return loginURL;
    }
    public  String getBackendId(){
        return mMobileBackendID;
    }

}
