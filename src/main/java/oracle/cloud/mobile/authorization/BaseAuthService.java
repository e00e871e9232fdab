/*
 * Holds the shared state of an authorization service built on OMMobileSecurityService: the mss
 * instance, its authentication context, a ServiceState and the callback waiting for the result.
 * The nested MSSCallback turns each setup, authentication and logout response from mss into a new
 * serviceState, or into an exception, and then calls the subclass's actOnState. Subclasses
 * therefore drive login and logout as a state machine that advances one asynchronous mss response
 * at a time. After authentication, userRegistrationCallback receives the fetched user details and
 * reports the final outcome to mAuthCallback.
 */
package oracle.cloud.mobile.authorization;

import android.app.Activity;

import oracle.cloud.mobile.exception.ServiceProxyException;
import oracle.cloud.mobile.logger.Logger;
import oracle.idm.mobile.OMApplicationProfile;
import oracle.idm.mobile.OMAuthenticationContext;
import oracle.idm.mobile.OMMobileSecurityException;
import oracle.idm.mobile.OMMobileSecurityService;
import oracle.idm.mobile.callback.OMMobileServiceCallback;

abstract class BaseAuthService {

    public  static final String LOG_TAG ="OAuthService";
    protected BaseAuthConfig mAuthConfig;
    /**
     * Set by a subclass once its configuration has been checked, so validation runs only until it
     * first succeeds.
     */
    protected boolean isValid = false;
    /**
     * True while a login is in flight; subclasses refuse a second request until a terminal state
     * sets it back to false.
     */
    protected boolean requestActive = false;
    protected OMMobileSecurityService mss;
    protected OMAuthenticationContext authContext;
    /**
     * Starts at PRE_SETUP; MSSCallback moves it to SETUP_DONE, AUTH_DONE, LOGOUT_DONE or
     * EXCEPTION, and actOnState dispatches on it.
     */
    protected ServiceState serviceState = ServiceState.PRE_SETUP;
    /**
     * Receives the final result; a logout that is accepted replaces it.
     */
    protected AuthorizationCallback mAuthCallback;
    /**
     * Error carried into the EXCEPTION state; it is set just before serviceState becomes EXCEPTION
     * and actOnState runs.
     */
    protected ServiceProxyException exception;
    protected String username;
    protected boolean authorized = false;
    public abstract   void authorize(Activity act,final AuthorizationCallback callback) throws IllegalArgumentException;
    public abstract void  authorizeSSO(Activity act,boolean clearCookies);
    public abstract OMMobileSecurityService.AuthServerType getAuthType();
    /**
     * Called after every state change made by MSSCallback; an implementation must read
     * serviceState and start the next step or finish the request.
     */
    protected abstract void actOnState();
    public abstract void logout(final AuthorizationCallback callback);
    public abstract void authorize(final AuthorizationCallback callback) ;
    OMMobileSecurityService getMSS(){
        return mss;
    }
    OMAuthenticationContext getAuthContext(){
        return authContext;
    }
    ServiceState getServiceState(){
        return serviceState;
    }
    void setServiceState(ServiceState state){
        serviceState =state;
    }
    protected MCSOAuthToken mcsoAuthToken;
    protected static final String MCS_APP="MCSApp";
    protected static final String MCS="MCS";

    MCSOAuthToken getMCSOauthToken(){
        return mcsoAuthToken;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Only the three-argument authentication response, the logout response and the two-argument
     * setup response change state and call actOnState; the other two overloads only log.
     */
    protected class MSSCallback implements OMMobileServiceCallback {

        @Override
        public void processAuthenticationResponse(OMAuthenticationContext authContext, OMMobileSecurityException e) {
            Logger.debug(LOG_TAG ,"OAuthService.MSSCallback.processAuthenticationResponse() 1");
        }

        @Override
        public void processAuthenticationResponse(OMMobileSecurityService mobileSecurityService, OMAuthenticationContext authenticationContext, OMMobileSecurityException exception) {
            Logger.debug(LOG_TAG ,"OAuthService.MSSCallback.processAuthenticationResponse() 2");
            // The mss exception is rewrapped with its error code, message and cause, so callers
            // only see ServiceProxyException.
            if(exception != null) {
                serviceState = ServiceState.EXCEPTION;
                BaseAuthService.this.exception = new ServiceProxyException(exception.getErrorCode(), exception.getMessage(), exception.getCause());

            }
            else {
                serviceState = ServiceState.AUTH_DONE;
               // Assigns the outer authContext field, which subclasses test for null to tell
               // whether a user is logged in.
               authContext = authenticationContext;
            }
            actOnState();
        }
        @Override
        public void processLogoutResponse(OMMobileSecurityService omMobileSecurityService, OMMobileSecurityException e) {
            Logger.debug(LOG_TAG ,"OAuthService.MSSCallback.processLogoutResponse()" + e);
            if(e != null){
                Logger.debug(LOG_TAG ,"OAuthService.MSSCallback.processLogoutResponse() error code is "+  e.getErrorCode());
            }
            // An error code of 44 is handled like no error, so the logout still ends in
            // LOGOUT_DONE; any other code ends in EXCEPTION with the error kept in exception.
            if(e != null && e.getErrorCode() != 44 ){
                serviceState = ServiceState.EXCEPTION;
                exception = new ServiceProxyException(e.getErrorCode(), e.getMessage(), e.getCause());
            }
            else {
                serviceState = ServiceState.LOGOUT_DONE;
            }
            actOnState();
        }

        @Override
        public void processSetupResponse(OMApplicationProfile applicationProfile, OMMobileSecurityException e) {
            Logger.debug(LOG_TAG ,"OAuthService.MSSCallback.processSetupResponse() 1");
            if(e != null) {
                serviceState = ServiceState.EXCEPTION;
                exception = new ServiceProxyException(e.getErrorCode(), e.getMessage(), e.getCause());

            }
            else {
                serviceState = ServiceState.SETUP_DONE;
            }
            actOnState();
        }
        @Override
        public void processSetupResponse(OMMobileSecurityService mobileSecurityService, OMApplicationProfile applicationProfile, OMMobileSecurityException e) {
            Logger.debug(LOG_TAG ,"OAuthService.MSSCallback.processSetupResponse() 2");
        }


    }
    protected User mUser;   // login credentials used to fetch the user details
    protected User mUserExternal;   // user info returned from MCS
    /**
     * Receives the result of the user-details fetch started after authentication, and is where a
     * pending login finally reports to mAuthCallback; on success the returned user is stored in
     * mUserExternal.
     */
    UserRegistrationCallback userRegistrationCallback =  new UserRegistrationCallback(){
        @Override
        public void onComplete(ServiceProxyException ex, User user) {
            if(ex == null) {
                Logger.debug(LOG_TAG , " User Details Obtained successfully");
                BaseAuthService.this.mUserExternal = user;
                BaseAuthService.this.mAuthCallback.onCompletion(null);
            } else if(ex.getMessage() == "User is offline") {
                if(BaseAuthService.this.mUser != null){
                    BaseAuthService.this.mUserExternal = user;
                    BaseAuthService.this.mAuthCallback.onCompletion(null);
                } else {
                    mAuthCallback.onCompletion(ex);
                }
            } else {
                Logger.debug(LOG_TAG , "exception in getting user details: " + ex.getMessage());
                mAuthCallback.onCompletion(new ServiceProxyException(ex.getMessage()));
            }
        }
    };
}
