package oracle.cloud.mobile.authorization;

import android.app.Activity;

import java.util.List;
import java.util.Map;

import oracle.cloud.mobile.customcode.GenericCustomCodeClientCallBack;
import oracle.cloud.mobile.exception.ServiceProxyException;
import oracle.cloud.mobile.rest.RestClient;

import org.json.JSONObject;

/**
 * Contract shared by every authorization flavour; the constants below are the header names and
 * encoding that implementations and callers use when building requests.
 */
public interface AuthorizationAgent {

    /**
     * Log tag for authorization messages, also used by BasicAuthService for logout errors.
     */
    String TAG = "BasicAuthorization";
    /**
     * Request header that carries the credential produced by getHTTPHeaders.
     */
    String AUTH_HEADER = "Authorization";
    /**
     * Header naming the mobile backend; BasicAuthService declares the same string privately, so
     * the two must stay equal.
     */
    String BACKEND_ID = "Oracle-Mobile-Backend-Id";
    String CONTENT_TYPE_HEADER = "Content-Type";
    /**
     * Header carrying the application key; logout headers fill it from the backend config.
     */
    String APPLICATION_KEY_HEADER = "Oracle-Mobile-Application-Key";
    /**
     * Character encoding name for implementations that encode credentials.
     */
    String ENCODING = "utf-8";

    /**
     * Authenticate using the provided username and password.
     * @param username username to be used for an authentication attempt
     * @param password password to be used for an authentication attempt
     * @param callback {@code AuthorizationCallback} to be invoked on completion
     */
    void authenticate(Activity context, final String username,
                      final String password, final AuthorizationCallback callback);

    /**
     * Authenticate using IDCS provided Single sign on feature.
     * @param callback {@code AuthorizationCallback} to be invoked on completion
     * @param clearCookies true to reset single sign on values, false to use stored values.
     */
    void authenticateSSO(Activity context, boolean clearCookies, final AuthorizationCallback callback);

    /**
     * Authenticate using IDCS provided Single sign on feature. This is a synchronous call.
     * @param clearCookies true to reset single sign on values, false to use stored values.
     * @return {@code ServiceProxyException} if authentication results in an error, else null
     */
    ServiceProxyException authenticateSSO(Activity context, boolean clearCookies);

    /**
     * Authenticate anonymously.
     * @param callback {@code AuthorizationCallback} to be invoked on completion
     */
    void authenticateAnonymous(Activity context, final AuthorizationCallback callback);

    /**
     * To be called to initiate a logout call to MCS.
     * @param callback to be invoked on completion
     * @deprecated use {@link AuthorizationAgent#logout(Activity, AuthorizationCallback)} instead
     */
    @Deprecated
    void logout(final AuthorizationCallback callback);

    /**
     * To be called to initiate a logout call to MCS.
     * @param callback to be invoked on completion
     */
    void logout(final Activity context, final AuthorizationCallback callback);

    /**
     * Called to ensure that the stored basic auth credentials are valid against the MBE server
     * Clients should typically call this before making any calls that need to be authenticated by MCS
     * Invalid credentials will require a user login to get new credentials
     *
     * @param fetchFromNetwork : set it to true to have this method return an updated user object
     *                         set to false to use a locally cached value
     *
     */
    boolean validateToken(boolean fetchFromNetwork);

    /**
     * Refresh the current token and inform the callback with the success/failure
     * @param cb
     */
    void refreshTokenAsync(RefreshTokenCallback cb);

    /**
     * Construct and return the HTTP headers needed to send to MCS for basic authentication and specifid headers
     *
     * @return the headers in a Map
     */
    Map<String, String> getHTTPHeaders();

    /**
     * Get the Current user
     * @return the user
     */
    User getCurrentUser();

    /**
     *
     * @return true if the user is currently authorised (i.e. triggering a request to retrieve user details returns
     * a success)
     */
    boolean isAuthorized();

    /**
     * Request an update from the network to obtain all profile information about the user
     * @param urc the callback containing the user object
     */
    void fetchCurrentUser(final UserRegistrationCallback urc);

    /**
     * Refresh the current token and inform the callback with the success/failure
     * @param cb
     */
    void refreshToken(RefreshTokenCallback cb);

    /**
     * Switches which authentication scheme the agent uses for later calls.
     */
    void setAuthType(AuthType authType);

    /**
     * Sends requestBody as JSON to apiEndPoint with the given HTTP method and reports through
     * gccClientCallBack.
     */
    void invokeCustomCodeJSONRequest(GenericCustomCodeClientCallBack gccClientCallBack, JSONObject requestBody, String apiEndPoint, RestClient.HttpMethod httpMethod);

    /**
     * Raw list; callers must cast the elements themselves.
     */
    List getTestUsers();

    /**
     * Raw list, read alongside getTestUsers.
     */
    List getTestUserPasswords();

    /**
     * Sends deviceParams as a user update and reports the outcome through
     * userRegistrationCallback.
     */
    void updateUser(UserRegistrationCallback userRegistrationCallback, Map<String, Object> deviceParams);

    /**
     * Authenticates the cloud token using the tokenexchange endpoint of the MCS server
     * @param context Current Activity in which this method is called
     * @param cloudToken Token obtained from cloud provider, must be signed and provided by the cloud provider
     * @param callback to be invoked on completion
     */
    void authenticateUsingTokenExchange(Activity context, String cloudToken, AuthorizationCallback callback);

    /**
     * Gets the access token from the AuthorizationAgent
     * @return Access token string
     */
    String getAccessToken();

    /**
     * Authenicate using cloudToken using and also allow storing token for SSO for further logins
     *
     * @param context Current Activity in which this method is called
     * @param cloudToken Token obtained from cloud provider, must be signed and provided by the cloud provider
     * @param shouldStoreToken boolean flag which indicates whether to store the cloud token for SSO,
     *                         during SSO logins {@link AuthorizationAgentImpl#clearSSOTokenExchange(Activity)} can be used to clear the token
     * @param callback to be invoked on completion
     */
    void authenticateUsingTokenExchange(Activity context, String cloudToken,
                                        boolean shouldStoreToken, AuthorizationCallback callback);

    /**
     * Authenticates the token exchange using the stored cloud token from session store
     * @param context Current Activity in which this method is called
     * @return true if cloud token loaded successfully else false
     */
    boolean loadSSOTokenExchange(Activity context);

    /**
     * Clears the cloud token from session store
     * @param context Current Activity in which this method is called
     * @return true if cloud token cleared successfully else false
     */
    boolean clearSSOTokenExchange(Activity context);
}
