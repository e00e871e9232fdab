// Stand-in for the security library oracle.idm.mobile (not served by any registry): its callback.
package oracle.idm.mobile.callback;

import oracle.idm.mobile.OMApplicationProfile;
import oracle.idm.mobile.OMAuthenticationContext;
import oracle.idm.mobile.OMMobileSecurityException;
import oracle.idm.mobile.OMMobileSecurityService;

/**
 * Told the results of OMMobileSecurityService's setup, authentication and logout.
 */
public interface OMMobileServiceCallback {

    void processAuthenticationResponse(OMAuthenticationContext authContext, OMMobileSecurityException exception);

    void processAuthenticationResponse(OMMobileSecurityService mss, OMAuthenticationContext authContext,
                                       OMMobileSecurityException exception);

    void processLogoutResponse(OMMobileSecurityService mss, OMMobileSecurityException exception);

    void processSetupResponse(OMApplicationProfile profile, OMMobileSecurityException exception);

    void processSetupResponse(OMMobileSecurityService mss, OMApplicationProfile profile,
                              OMMobileSecurityException exception);
}
