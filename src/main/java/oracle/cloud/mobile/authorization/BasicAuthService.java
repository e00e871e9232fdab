/*
 * Performs MCS HTTP basic authentication through OMMobileSecurityService, optionally with offline
 * login. authorize builds an mss configuration map, creates mss with the shared MSSCallback and
 * runs actOnState, which calls setup. Each mss response then sets serviceState and re-enters
 * actOnState, which authenticates either with configured credentials or by showing the login view
 * from mss. After success it fetches the user's details so that userRegistrationCallback can
 * complete the caller's callback. logout asks mss to log out, and the LOGOUT_DONE state reports
 * back. Credentials for the details fetch come from the config, or from the mss offline credential
 * store decrypted with the configured crypto settings.
 */
package oracle.cloud.mobile.authorization;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import oracle.cloud.mobile.exception.ServiceProxyException;
import oracle.cloud.mobile.logger.Logger;
import oracle.cloud.mobile.mobilebackend.MobileBackend;
import oracle.cloud.mobile.rest.RestClient;
import oracle.cloud.mobile.rest.RestClientCallback;
import oracle.cloud.mobile.rest.RestRequest;
import oracle.cloud.mobile.rest.RestResponse;
import oracle.idm.mobile.OMAuthenticationRequest;
import oracle.idm.mobile.OMConnectivityMode;
import oracle.idm.mobile.OMCredential;
import oracle.idm.mobile.OMCredentialStore;
import oracle.idm.mobile.OMMobileSecurityConfiguration;
import oracle.idm.mobile.OMMobileSecurityException;
import oracle.idm.mobile.OMMobileSecurityService;
import oracle.idm.mobile.crypto.CryptoException;
import oracle.idm.mobile.crypto.CryptoScheme;
import oracle.idm.mobile.crypto.OMCryptoService;

/*
 * Basic Auth service of MCS, with optional offline login authentication.
 */
class BasicAuthService extends BaseAuthService {
    private static final String TAG = "BasicAuthService";
    /**
     * One callback instance is reused for every mss created here, so all responses update this
     * object's state.
     */
    private BaseAuthService.MSSCallback mssCallback = new BaseAuthService.MSSCallback();
    /**
     * Held weakly so the service does not keep the activity alive; get() returns null once the
     * activity is gone, which the login view step checks.
     */
    private WeakReference<Activity>  mActivity = null;
    private static final String BACKEND_ID= "Oracle-Mobile-Backend-Id";
    /**
     * Login view returned by mss when no credentials are configured; it is laid over the
     * activity's content and hidden on failure.
     */
    private View authView = null;
    private MobileBackend mBackend;


    public BasicAuthService(BasicAuthConfig requestConfig,MobileBackend mBackend){
        this.mAuthConfig = requestConfig;
        this.mBackend = mBackend;
    }

    /**
     * Only checks that a config is present and throws IllegalArgumentException otherwise; marking
     * the object valid lets later authorize calls skip the check.
     */
    protected void validate() {
        Logger.debug(TAG, ".validate()");
        String error = null;
        if (mAuthConfig == null) {
            error = "BasicAuth Request is null";
        }

        if (error != null) {
            throw new IllegalArgumentException(error);
        }
        this.isValid = true;
    }
    /**
     * Starts a login. A second call while one is active is rejected. Otherwise it stores the
     * activity and callback, builds a new mss from getConfigMap and calls actOnState, which from
     * PRE_SETUP calls mss.setup.
     */
    @Override
    public void authorize(Activity act,final AuthorizationCallback callback) throws IllegalArgumentException {
        Logger.debug(TAG, ".authorize()");
        // The rejection goes only to the new callback, leaving mAuthCallback of the running
        // request in place.
        if (this.requestActive) {
            Logger.error(TAG, "A request is already active on this object");
            callback.onCompletion(new ServiceProxyException("Already an BasicAuth request is active"));
            return;
        }

        if (!this.isValid) {
            this.validate();
        }

        this.mActivity = new WeakReference<>(act);
        this.requestActive  = true;
        this.mAuthCallback = callback;

        Map<String, Object> configMap = getConfigMap();
        // A new mss is created for each login, replacing any earlier one together with its
        // configuration.
        this.mss = new OMMobileSecurityService(act, configMap, mssCallback);

        mss.registerActivity(act);
        actOnState();
    }

    @Override
    public void authorizeSSO(Activity act,boolean cleanCookies) {

    }

    /**
     * Reuses the activity of the last authorize(Activity, ...) call; mActivity is null before that
     * call, so this overload needs one first.
     */
    @Override
    public void authorize(final AuthorizationCallback callback) {
         authorize(mActivity.get(), callback);
    }

    @Override
    public OMMobileSecurityService.AuthServerType getAuthType(){
        return OMMobileSecurityService.AuthServerType.HTTPBasicAuth;
    }
    /**
     * Runs the step for the current serviceState. It is entered from authorize and from every
     * MSSCallback response, so each case either starts the next asynchronous mss call or finishes
     * the request.
     */
    @Override
    protected void actOnState() {
        switch (serviceState) {

            case PRE_SETUP:
                Logger.debug(LOG_TAG, "BasicAuthService.actOnState(): PRE_SETUP");
                this.mss.setup();
                break;

            // The authentication step depends on if we have specified a username and password in the config object
            case SETUP_DONE:
                Logger.debug(LOG_TAG, "BasicAuthService.actOnState(): SETUP_DONE");
                try {
                    // Both username and password must be non-empty for a login without user input;
                    // if either is missing, the interactive mss view is used instead.
                    if ((!TextUtils.isEmpty(this.mAuthConfig.getUsername())) &&
                            (!TextUtils.isEmpty(this.mAuthConfig.getPassword()))) {
                        OMAuthenticationRequest authenticationRequest = new OMAuthenticationRequest();
                        mss.authenticate(this.mAuthConfig.getUsername(),
                                this.mAuthConfig.getPassword().toCharArray(),
                                authenticationRequest,
                                null);

                        //if offline login is enabled set the models username and password to null
                        //otherwise retain it for later use
                       if(mAuthConfig.getOfflineAuthEnabled() == true) {
                            this.mAuthConfig.setPassword(null);
                            this.mAuthConfig.setUsername(null);
                        }

                    } else {
                        this.authView = this.mss.authenticate();
                    }
                } catch (OMMobileSecurityException e1) {
                    Logger.error(LOG_TAG, e1.getLocalizedMessage(),e1);
                    exception = new ServiceProxyException(e1.getErrorCode(), e1.getMessage(), e1.getCause());
                    this.serviceState = ServiceState.EXCEPTION;
                    this.actOnState();
                }

                // The login view is shown only when mss returned one and the activity still
                // exists, filling the window in both directions.
                if(this.authView != null && this.mActivity.get() != null ) {
                    this.mActivity.get().getWindow().getDecorView().getRootView();
                    this.mActivity.get().getWindow().addContentView(this.authView,
                            new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.MATCH_PARENT));
                }
                break;

            case AUTH_DONE:
                Logger.debug(LOG_TAG, "BasicAuthService.actOnState(): AUTH_DONE");
                // Success is not reported here: saveCredentials starts the user-details fetch, and
                // userRegistrationCallback completes mAuthCallback when it returns.
                if(authContext != null) {
                    Logger.debug(LOG_TAG, "Basic Authentication completed Successfully.");
                    if(mAuthConfig.getOfflineAuthEnabled()== false) {
                        // This overload reads the username and password from mAuthConfig, so it
                        // must run before they are cleared just below.
                        saveCredentials(mAuthConfig);
                    }else {
                        saveCredentials();
                    }
                    this.mAuthConfig.setPassword(null);
                    this.mAuthConfig.setUsername(null);
                    this.authorized = true;
                }

                this.requestActive = false;
                break;

            // The callback is told first; then the login view is hidden and the activity
            // deregistered from mss, and requestActive is cleared so a new request can start.
            case EXCEPTION:
                Logger.error(LOG_TAG, "BasicAuthService.actOnState(): EXCEPTION", exception);
                mAuthCallback.onCompletion(exception);
                if(this.authView != null ){
                   this.authView.setVisibility(View.GONE);
                }
                this.mss.deregisterActivity();
                this.requestActive = false;
                break;

            // Clears the login markers, then completes the callback that logout installed.
            case LOGOUT_DONE:
                Logger.debug(LOG_TAG, "BasicAuthService.actOnState(): LOGOUT_DONE");
                this.authorized = false;
                this.requestActive = false;
                this.authContext = null;
                mAuthCallback.onCompletion(null);
                break;

            default:

                break;

        }

    }

    /**
     * This method is called to logout an authenticated user
     * @param callback
     */
    @Override
    public void logout(final AuthorizationCallback callback) {

        if ( callback == null ) {
            throw new IllegalArgumentException("Callback cannot be null for an Async Request");
        }

        // first determine that there is an active user logged in because only then can the logout
        // be called
        if (this.authContext == null ) {
            callback.onCompletion(new ServiceProxyException("User is not logged in"));
            return;
        }

        // Checked before mAuthCallback is replaced, so a refused logout leaves the callback of any
        // login still running.
        if (this.requestActive) {
            Logger.error(LOG_TAG, "A request is already active on this object");
            callback.onCompletion(new ServiceProxyException("Already a Basic Auth request is active"));
            return;
        }
        this.mAuthCallback = callback;

        // Passes false to mss.logout when offline login is enabled and true otherwise, matching
        // the mode chosen in getConfigMap.
        if(getConfig().getOfflineAuthEnabled() == true) {
            this.mss.logout(false);
        }else{
            this.mss.logout(true);
        }
        // Cached users and the authorized flag are cleared at once, before mss reports the logout
        // result.
        this.mUser = null;
        this.mUserExternal = null;
        this.authorized = false;
    }


            private void doCustomLogout(){
                RestClient restClient = new RestClient();
                Map<String, String> diagnosticHeaders = this.mBackend.getDiagnostics().getHTTPHeaders();
                Map<String, String> authHeaders = this.mBackend.getAuthorization().getHTTPHeaders();
                Map<String, String> headersMap = new HashMap<>();

                headersMap.put(AuthorizationAgent.CONTENT_TYPE_HEADER, "Application/JSON");
                headersMap.put(AuthorizationAgent.APPLICATION_KEY_HEADER, this.mBackend.getConfig().getAppKey());

                for(String key:diagnosticHeaders.keySet()) {
                    headersMap.put(key, diagnosticHeaders.get(key));
                }

                for(String key:authHeaders.keySet()) {
                    headersMap.put(key, authHeaders.get(key));
                }

                RestRequest logoutRestRequest = new RestRequest(((BasicAuthConfig) mAuthConfig).getLogoutURL(), RestClient.HttpMethod.GET);
                logoutRestRequest.addHeaders(headersMap);
                logoutRestRequest.setAsync(true , new RestClientCallback() {
                    @Override
                    public void requestCompleted(RestResponse restResponse, Exception e) {
                        Logger.debug(TAG, "onRequest complete");
                        if (e != null) {
                            Logger.error(AuthorizationAgent.TAG, "Authentication logout error: " + e.getMessage());
                            mAuthCallback.onCompletion(new ServiceProxyException(e));
                            return;
                        }
                        int status = restResponse.getHttpStatus();
                        if (status >= 300) {
                            Logger.error(AuthorizationAgent.TAG, "Logout returned status code: " + status);
                            mAuthCallback.onCompletion(new ServiceProxyException("Logout returned status code: " + status));
                            return;
                        }
                        Logger.debug(LOG_TAG, "BasicAuthService: LOGOUT_DONE");
                        BasicAuthService.this.requestActive = false;
                        BasicAuthService.this.deleteCredentials();
                        BasicAuthService.this.authContext = null;
                        mAuthCallback.onCompletion(null);
                    }
                });
                restClient.executeRequest(logoutRestRequest);

            }


    /**
     * Builds the headers handed to mss as CustomAuthHeaders: JSON content type and the application
     * key first, then the backend's diagnostics headers, then its authorization headers. A later
     * entry with the same key overwrites an earlier one, and null maps or null keys are skipped.
     */
    private Map<String, String> getLogOutHeaders(){
       Map<String, String> diagnosticsHeader =  this.mBackend.getDiagnostics().getHTTPHeaders();
        Map<String,String> authHeaders = this.mBackend.getAuthorization().getHTTPHeaders();
        Map<String,String> retHeaders = new HashMap<>();
        retHeaders.put(AuthorizationAgent.CONTENT_TYPE_HEADER, "Application/JSON");
        retHeaders.put(AuthorizationAgent.APPLICATION_KEY_HEADER, this.mBackend.getConfig().getAppKey());
        if(diagnosticsHeader != null){
            for(String key : diagnosticsHeader.keySet()){
                if(key != null)
                    retHeaders.put(key,diagnosticsHeader.get(key));
            }
        }
        if(authHeaders != null){
            for(String key :authHeaders.keySet()){
                if(key != null)
                    retHeaders.put(key,authHeaders.get(key));
            }
        }
        return retHeaders;
    }

    /**
     * Builds the configuration map for OMMobileSecurityService: fixed application and auth key
     * names, HTTP basic auth, login and logout URLs from BasicAuthConfig, a session timeout of 0
     * and AES crypto. It also adds custom headers that include the backend ID and are sent on
     * logout as well.
     */
    private Map<String, Object> getConfigMap() {

        Map<String, Object> configMap = new HashMap<>();
        configMap.put("ApplicationName", MCS_APP);
        configMap.put("AuthKey", MCS);
        configMap.put("AuthServerType", OMMobileSecurityService.AuthServerType.HTTPBasicAuth);
        configMap.put("LoginURL", getConfig().getLoginURL());
        configMap.put("LogoutURL", getConfig().getLogoutURL());
        configMap.put("SessionTimeOutValue", 0);

        // Offline mode both sets the connectivity mode to OFFLINE and allows offline
        // authentication; online mode only sets ONLINE.
        if(getConfig().getOfflineAuthEnabled() == true) {
            configMap.put("ConnectivityMode", OMConnectivityMode.OFFLINE);
            configMap.put("OfflineAuthAllowed", true);
        }
        else {
            configMap.put("ConnectivityMode", OMConnectivityMode.ONLINE);
        }

        configMap.put("CryptoScheme", CryptoScheme.AES);
        configMap.put("SendCustomAuthHeadersInLogout",true);
        Map<String,String> customHeaders = this.getLogOutHeaders();
        // Put after the collected headers, so this backend ID value overrides any
        // Oracle-Mobile-Backend-Id entry taken from them.
        customHeaders.put(BACKEND_ID,getConfig().getBackendId());
        configMap.put("CustomAuthHeaders", customHeaders);

        return configMap;
    }


    /*
     * post authenticate /users/~ call for user details
     */
    public void saveCredentials(BaseAuthConfig loginDetails) {

        // An mUser that already has a username and password is kept; otherwise it is rebuilt from
        // loginDetails. When loginDetails is null, mUser stays as it was.
        if (mUser == null || mUser.getUsername() == null || mUser.getPassword() == null) {
            if (loginDetails != null) {
                Logger.debug(TAG, "offline login is disabled. Populating mUser object from base config values.");
                mUser = new User(loginDetails.getUsername(), loginDetails.getPassword(), new HashMap<>());
            } else {
                Logger.debug(TAG, "offline login is enabled. Populated mUser object from offline credentials store.");
            }

        }

        // Starts the fetch of the current user's details from users/~ under the configured URL;
        // the result goes to userRegistrationCallback, which completes mAuthCallback.
        new PopulateUserDetails(mUser,
                mAuthConfig.getUrl() + "/mobile/platform/users/~",
                getConfig().getBackendId(),
                this.userRegistrationCallback,
                getConfig().getAuthType(), null);
    }

    /**
     * Used when offline login is enabled. It looks up the credential mss stored under the
     * context's offline key, decrypts the password with the crypto scheme, mode and padding of the
     * mss configuration, and rebuilds mUser. It does nothing without both authContext and mss.
     */
    public  void saveCredentials() {
        if(authContext != null && mss !=null  ){
            String offlinekey = authContext.getOfflineCredentialKey();
            OMCredentialStore store = new OMCredentialStore(mActivity.get());
            OMCredential offlineCreds = store.getCredential(offlinekey);
            if(offlineCreds != null) {
                OMMobileSecurityConfiguration config = this.mss.getMobileSecurityConfig();
                String uName = offlineCreds.getUserName();
                try {
                    OMCryptoService cryptoService = new OMCryptoService(store);
                    String uPasswd = cryptoService.decrypt(offlineCreds.getUserPassword(), config.getCryptoScheme(), config.getCryptoMode(), config.getCryptoPadding());
                    mUser = new User(uName, uPasswd, new HashMap<>());
                } catch (CryptoException e) {
                    Logger.error(LOG_TAG, e.getMessage());
                    e.printStackTrace();
                }
            }
            // Starts the same user-details fetch as the other overload, whether or not an offline
            // credential was found.
            new PopulateUserDetails(mUser,
                    mAuthConfig.getUrl() + "/mobile/platform/users/~",
                    getConfig().getBackendId(),
                    this.userRegistrationCallback,
                    getConfig().getAuthType(), null);
        }
    }

    /**
     * Removes the offline credential stored under the context's offline key, and clears mUser,
     * only when such a credential exists; without authContext or mss it does nothing.
     */
    public void deleteCredentials() {
        if (authContext != null && mss != null) {
            String offlinekey = authContext.getOfflineCredentialKey();
            OMCredentialStore store = new OMCredentialStore(mActivity.get());
            OMCredential offlineCreds = store.getCredential(offlinekey);
            if (offlineCreds != null) {
                store.deleteCredential(offlinekey);
                mUser = null;
            }
        }
    }

    /**
     * Returns true when mss and authContext exist and mUser holds a username and password. If
     * mUser is incomplete it calls saveCredentials, which may reload mUser from the offline store.
     * That call also starts a user-details fetch ending in mAuthCallback, so checking validity has
     * that side effect.
     */
    public boolean isBasicAuthCredentialValid() {
        boolean isCredentialValid = false;
        if (mss == null || authContext == null) {
            isCredentialValid = false;
        } else if ( mUser != null && mUser.getUsername() != null && mUser.getPassword() != null) {
            isCredentialValid = true;
        }
        else {
            this.saveCredentials();
            if(mUser != null && mUser.getUsername() != null && mUser.getPassword() != null) {
                isCredentialValid = true;
            }
        }
        if(isCredentialValid) {
            Logger.debug(LOG_TAG, "Basic Auth Credentials are valid");
        } else {
            Logger.debug(LOG_TAG, "Basic Auth Credentials are not valid, please re-authenticate");
        }
        return isCredentialValid;
    }



    /**
     * The constructor sets mAuthConfig from a BasicAuthConfig, which is what this cast relies on.
     */
    public BasicAuthConfig getConfig() {
        return (BasicAuthConfig) this.mAuthConfig;
    }

}
