// Stand-in for the security library oracle.idm.mobile (not served by any registry): HTTP Basic
// login and logout against the config map's URLs, with offline login from stored credentials.
package oracle.idm.mobile;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import oracle.idm.mobile.callback.OMMobileServiceCallback;
import oracle.idm.mobile.crypto.CryptoException;
import oracle.idm.mobile.crypto.OMCryptoService;

/**
 * Sets up from a config map, then logs in and out, answering through the callback on the main
 * thread. Settings: ApplicationName, AuthKey, AuthServerType (HTTPBasicAuth only), LoginURL,
 * LogoutURL, ConnectivityMode, OfflineAuthAllowed, CryptoScheme, CustomAuthHeaders and
 * SendCustomAuthHeadersInLogout.
 */
public class OMMobileSecurityService {

    public enum AuthServerType { HTTPBasicAuth, OAuth20 }

    /** A setting is missing or not served. */
    public static final int INVALID_SETTING = 1;
    /** authenticate was called before setup succeeded. */
    public static final int SETUP_NOT_DONE = 2;
    /** The server could not be reached. */
    public static final int NO_CONNECTION = 44;
    /** The password does not match the stored credential. */
    public static final int INVALID_CREDENTIALS = 401;

    private final Context context;
    private final Map<String, Object> configMap;
    private final OMMobileServiceCallback callback;
    private final OMMobileSecurityConfiguration configuration;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private Activity activity;
    private boolean setupDone;
    private View loginView;
    private OMAuthenticationContext session;
    private String sessionAuthorization;

    public OMMobileSecurityService(Activity context, Map<String, Object> configMap, OMMobileServiceCallback callback) {
        this.context = context;
        this.configMap = configMap;
        this.callback = callback;
        this.configuration = new OMMobileSecurityConfiguration(configMap);
    }

    public void registerActivity(Activity activity) {
        this.activity = activity;
    }

    public void deregisterActivity() {
        this.activity = null;
    }

    public OMMobileSecurityConfiguration getMobileSecurityConfig() {
        return configuration;
    }

    public void setup() {
        OMMobileSecurityException error = null;
        for (String key : new String[] {"ApplicationName", "AuthKey", "LoginURL", "LogoutURL"}) {
            if (!(configMap.get(key) instanceof String)) {
                error = new OMMobileSecurityException(INVALID_SETTING, "Missing setting: " + key);
            }
        }
        if (configMap.get("AuthServerType") != AuthServerType.HTTPBasicAuth) {
            error = new OMMobileSecurityException(INVALID_SETTING, "Unsupported AuthServerType: " + configMap.get("AuthServerType"));
        }
        setupDone = error == null;
        callback.processSetupResponse(setupDone ? new OMApplicationProfile() : null, error);
    }

    /**
     * Logs in with the given credentials; the result reaches processAuthenticationResponse.
     */
    public void authenticate(final String username, final char[] password, OMAuthenticationRequest request,
                             Object extra) throws OMMobileSecurityException {
        checkSetup();
        new Thread(() -> login(username, new String(password))).start();
    }

    /**
     * A login view with user and password fields; submitting it logs in as the other
     * authenticate does, and a successful login hides it.
     */
    public View authenticate() throws OMMobileSecurityException {
        checkSetup();
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(0xFFFFFFFF);
        final EditText user = new EditText(activity);
        user.setHint("User name");
        final EditText password = new EditText(activity);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button submit = new Button(activity);
        submit.setText("Sign in");
        submit.setOnClickListener(v -> {
            try {
                authenticate(user.getText().toString(), password.getText().toString().toCharArray(),
                        new OMAuthenticationRequest(), null);
            } catch (OMMobileSecurityException e) {
                callback.processAuthenticationResponse(this, null, e);
            }
        });
        view.addView(user);
        view.addView(password);
        view.addView(submit);
        loginView = view;
        return view;
    }

    /**
     * Ends the session at the server; forget also drops its stored credential.
     */
    public void logout(final boolean forget) {
        new Thread(() -> {
            OMMobileSecurityException error = null;
            try {
                boolean sendCustom = Boolean.TRUE.equals(configMap.get("SendCustomAuthHeadersInLogout"));
                int status = get((String) configMap.get("LogoutURL"), sendCustom, sessionAuthorization);
                if (status >= 300) {
                    error = new OMMobileSecurityException(status, "Logout returned status code: " + status);
                }
            } catch (IOException e) {
                error = new OMMobileSecurityException(NO_CONNECTION, "Server not reachable: " + e.getMessage());
            }
            final OMMobileSecurityException result = error;
            mainThread.post(() -> {
                if (result == null || result.getErrorCode() == NO_CONNECTION) {
                    if (forget && session != null) {
                        new OMCredentialStore(context).deleteCredential(session.getOfflineCredentialKey());
                    }
                    session = null;
                    sessionAuthorization = null;
                }
                callback.processLogoutResponse(this, result);
            });
        }).start();
    }

    private void checkSetup() throws OMMobileSecurityException {
        if (!setupDone) {
            throw new OMMobileSecurityException(SETUP_NOT_DONE, "Setup has not been done");
        }
    }

    private void login(String username, String password) {
        String authorization = "Basic " + Base64.encodeToString(
                (username + ":" + password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        String key = configMap.get("AuthKey") + "_" + username;
        boolean offline = configMap.get("ConnectivityMode") == OMConnectivityMode.OFFLINE
                && Boolean.TRUE.equals(configMap.get("OfflineAuthAllowed"));
        OMCredentialStore store = new OMCredentialStore(context);
        OMCryptoService crypto = new OMCryptoService(store);
        OMMobileSecurityException error = null;
        try {
            int status = get((String) configMap.get("LoginURL"), true, authorization);
            if (status >= 300) {
                error = new OMMobileSecurityException(status, "Login returned status code: " + status);
            } else if (offline) {
                store.addCredential(key, new OMCredential(username, crypto.encrypt(password,
                        configuration.getCryptoScheme(), configuration.getCryptoMode(), configuration.getCryptoPadding())));
            }
        } catch (IOException e) {
            OMCredential stored = offline ? store.getCredential(key) : null;
            if (stored == null) {
                error = new OMMobileSecurityException(NO_CONNECTION, "Server not reachable: " + e.getMessage());
            } else if (!password.equals(decrypt(crypto, stored.getUserPassword()))) {
                error = new OMMobileSecurityException(INVALID_CREDENTIALS, "Invalid offline credentials");
            }
        } catch (CryptoException e) {
            error = new OMMobileSecurityException(INVALID_CREDENTIALS, "Credentials not stored: " + e.getMessage());
        }
        final OMMobileSecurityException result = error;
        mainThread.post(() -> {
            if (result == null) {
                session = new OMAuthenticationContext(key);
                sessionAuthorization = authorization;
                if (loginView != null) {
                    loginView.setVisibility(View.GONE);
                }
            }
            callback.processAuthenticationResponse(this, result == null ? session : null, result);
        });
    }

    private String decrypt(OMCryptoService crypto, String cipherText) {
        try {
            return crypto.decrypt(cipherText, configuration.getCryptoScheme(), configuration.getCryptoMode(),
                    configuration.getCryptoPadding());
        } catch (CryptoException e) {
            return null;
        }
    }

    /**
     * GET with the custom headers when asked, and the given Authorization; answers the status.
     */
    @SuppressWarnings("unchecked")
    private int get(String url, boolean customHeaders, String authorization) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            Object headers = configMap.get("CustomAuthHeaders");
            if (customHeaders && headers instanceof Map) {
                for (Map.Entry<String, String> header : ((Map<String, String>) headers).entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
