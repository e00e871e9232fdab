/*
 * Signs a MobileBackend's requests with basic credentials or the anonymous key, and hands login
 * and logout to a BasicAuthService whose fields (stored user, external user, authorized flag) this
 * agent reads and writes directly. The authType field decides what getAccessToken returns, and
 * getHTTPHeaders, refreshTokenAsync and invokeCustomCodeJSONRequest all sign with that. User
 * details pass through PopulateUserDetails, and the single sign-on and token exchange calls only
 * answer with NO_SSO.
 */
package oracle.cloud.mobile.authorization;

import android.app.Activity;
import android.util.Base64;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.cloud.mobile.customcode.GenericCustomCodeClientCallBack;
import oracle.cloud.mobile.exception.ServiceProxyException;
import oracle.cloud.mobile.mobilebackend.MobileBackend;
import oracle.cloud.mobile.rest.RestClient;
import oracle.cloud.mobile.rest.RestRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The basic authorization agent of a MobileBackend: logs the user in and out through
 * BasicAuthService and signs the app's calls with the user's credentials or the anonymous key.
 */
public class AuthorizationAgentImpl implements AuthorizationAgent {

    static final String USER_URL = "/mobile/platform/users/~";
    static final String CUSTOM_CODE_URL = "/mobile/custom/";
    static final String TEST_USERS = "testUsers";
    static final String TEST_USER_PASSWORDS = "testUserPasswords";
    static final String NO_SSO = "Single sign-on and token exchange are not offered by basic authorization";
    private final MobileBackend backend;
    private final BasicAuthService service;
    /**
     * Chooses what getAccessToken returns; authenticate resets it to BASIC_AUTH,
     * authenticateAnonymous and setAuthType change it, and switching needs no new login.
     */
    private AuthType authType = AuthType.BASIC_AUTH;

    public AuthorizationAgentImpl(MobileBackend backend) {
        this.backend = backend;
        this.service = new BasicAuthService(new BasicAuthConfig(backend.getConfig()), backend);
    }

    /**
     * Base64 of utf-8 "username:password", or null without complete credentials.
     */
    static String basicToken(User user) {
        // A null result makes getHTTPHeaders and PopulateUserDetails leave out the Authorization
        // header instead of sending a broken one.
        if (user == null || user.getUsername() == null || user.getPassword() == null) {
            return null;
        }
        // For example, username u and password p become u:p, which for ASCII names encodes to
        // dTpw; NO_WRAP keeps the value on one line so it fits in a header.
        byte[] credentials = (user.getUsername() + ":" + user.getPassword()).getBytes(Charset.forName(ENCODING));
        return Base64.encodeToString(credentials, Base64.NO_WRAP);
    }

    @Override
    public void authenticate(Activity context, String username, String password, AuthorizationCallback callback) {
        // Resetting the scheme first means a session that was anonymous signs with the new user's
        // credentials once this login succeeds.
        authType = AuthType.BASIC_AUTH;
        service.mAuthConfig.setUsername(username);
        service.mAuthConfig.setPassword(password);
        // Credentials go into the shared config and the state returns to PRE_SETUP before
        // authorize runs, so every call starts a new login with these values, also after a failure
        // or a logout.
        service.setServiceState(ServiceState.PRE_SETUP);
        service.authorize(context, callback);
    }

    @Override
    public void authenticateSSO(Activity context, boolean clearCookies, AuthorizationCallback callback) {
        callback.onCompletion(authenticateSSO(context, clearCookies));
    }

    @Override
    public ServiceProxyException authenticateSSO(Activity context, boolean clearCookies) {
        return new ServiceProxyException(NO_SSO);
    }

    @Override
    public void authenticateAnonymous(Activity context, AuthorizationCallback callback) {
        authType = AuthType.ANONYMOUS;
        // No request is made: the scheme switches and success is reported at once on the caller's
        // thread.
        callback.onCompletion(null);
    }

    @Override
    @Deprecated
    public void logout(AuthorizationCallback callback) {
        service.logout(callback);
    }

    @Override
    public void logout(Activity context, AuthorizationCallback callback) {
        service.logout(callback);
    }

    @Override
    public boolean validateToken(boolean fetchFromNetwork) {
        boolean valid = service.isBasicAuthCredentialValid();
        // The network fetch is not awaited; its answer only updates the current user, and the
        // returned value reflects the local check alone.
        if (valid && fetchFromNetwork) {
            fetchCurrentUser((exception, user) -> { });
        }
        return valid;
    }

    @Override
    public void refreshTokenAsync(final RefreshTokenCallback cb) {
        // Nothing is renewed: the current headers are sent to the login URL, so a status of 300 or
        // more, such as 401 after logout, comes back with that code.
        RestRequest request = new RestRequest(service.getConfig().getLoginURL(), RestClient.HttpMethod.GET);
        request.addHeaders(getHTTPHeaders());
        request.setAsync(true, (response, e) -> {
            if (e != null) {
                cb.onCompletion(new ServiceProxyException(e));
            } else if (response.getHttpStatus() >= 300) {
                cb.onCompletion(new ServiceProxyException(response.getHttpStatus(),
                        "Credential check returned status code: " + response.getHttpStatus(), null));
            } else {
                cb.onCompletion(null);
            }
        });
        new RestClient().executeRequest(request);
    }

    @Override
    public Map<String, String> getHTTPHeaders() {
        // A new map on every call, always with the backend ID and with Authorization only when a
        // token exists.
        Map<String, String> headers = new HashMap<>();
        headers.put(BACKEND_ID, service.getConfig().getBackendId());
        String token = getAccessToken();
        if (token != null) {
            headers.put(AUTH_HEADER, "Basic " + token);
        }
        return headers;
    }

    @Override
    public User getCurrentUser() {
        return service.mUserExternal;
    }

    @Override
    public boolean isAuthorized() {
        return service.authorized;
    }

    @Override
    public void fetchCurrentUser(UserRegistrationCallback urc) {
        userDetails(urc, null);
    }

    /**
     * Fetches, or with a body updates, the logged in user, and keeps the answer as the current
     * user.
     */
    private void userDetails(final UserRegistrationCallback urc, JSONObject body) {
        // GET without a body, PUT with one; only a success replaces the external user, so an
        // offline answer, which still carries the old user, leaves it as it was.
        new PopulateUserDetails(service.mUser, service.mAuthConfig.getUrl() + USER_URL,
                service.getConfig().getBackendId(), (exception, user) -> {
                    if (exception == null) {
                        service.mUserExternal = user;
                    }
                    urc.onComplete(exception, user);
                }, service.mAuthConfig.getAuthType(), body);
    }

    @Override
    public void refreshToken(RefreshTokenCallback cb) {
        refreshTokenAsync(cb);
    }

    @Override
    public void setAuthType(AuthType authType) {
        this.authType = authType;
    }

    @Override
    public void invokeCustomCodeJSONRequest(final GenericCustomCodeClientCallBack gccClientCallBack, JSONObject requestBody,
                                            String apiEndPoint, RestClient.HttpMethod httpMethod) {
        // For example, base URL b with endpoint notes/add calls b/mobile/custom/notes/add.
        RestRequest request = new RestRequest(service.mAuthConfig.getUrl() + CUSTOM_CODE_URL + apiEndPoint, httpMethod);
        request.addHeaders(getHTTPHeaders());
        request.setBody(requestBody);
        request.setAsync(true, (response, e) -> {
            if (e != null) {
                gccClientCallBack.requestCompleted(null, null, new ServiceProxyException(e));
            } else if (response.getHttpStatus() >= 300) {
                // The response is passed with the error so the caller can read the server's body;
                // the JSON stays null.
                gccClientCallBack.requestCompleted(response, null, new ServiceProxyException(response.getHttpStatus(),
                        "Custom code returned status code: " + response.getHttpStatus(), null));
            } else {
                try {
                    // An empty or non-JSON body of a successful response throws here and is
                    // reported as an error alongside the response.
                    gccClientCallBack.requestCompleted(response, new JSONObject(response.getBody()), null);
                } catch (JSONException je) {
                    gccClientCallBack.requestCompleted(response, null, new ServiceProxyException(je));
                }
            }
        });
        new RestClient().executeRequest(request);
    }

    @Override
    public List getTestUsers() {
        return backend.getConfig().getParser().getList(TEST_USERS);
    }

    @Override
    public List getTestUserPasswords() {
        return backend.getConfig().getParser().getList(TEST_USER_PASSWORDS);
    }

    @Override
    public void updateUser(UserRegistrationCallback userRegistrationCallback, Map<String, Object> deviceParams) {
        userDetails(userRegistrationCallback, new JSONObject(deviceParams));
    }

    @Override
    public void authenticateUsingTokenExchange(Activity context, String cloudToken, AuthorizationCallback callback) {
        callback.onCompletion(new ServiceProxyException(NO_SSO));
    }

    @Override
    public String getAccessToken() {
        // When getAnonToken gives null, the anonymous scheme sends no Authorization header.
        return authType == AuthType.ANONYMOUS ? service.getConfig().getAnonToken() : basicToken(service.mUser);
    }

    @Override
    public void authenticateUsingTokenExchange(Activity context, String cloudToken, boolean shouldStoreToken,
                                               AuthorizationCallback callback) {
        // shouldStoreToken has no effect; the result is the same NO_SSO error.
        authenticateUsingTokenExchange(context, cloudToken, callback);
    }

    @Override
    public boolean loadSSOTokenExchange(Activity context) {
        return false;
    }

    @Override
    public boolean clearSSOTokenExchange(Activity context) {
        return false;
    }
}
