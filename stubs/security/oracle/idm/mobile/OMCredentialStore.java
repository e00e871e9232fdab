// Stand-in for the security library oracle.idm.mobile (not served by any registry).
package oracle.idm.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Credentials kept in the app's SharedPreferences, with the secret key that encrypts them.
 */
public class OMCredentialStore {

    private static final String SECRET_KEY = "secretKey";
    private final SharedPreferences preferences;

    public OMCredentialStore(Context context) {
        this.preferences = context.getSharedPreferences("OMCredentialStore", Context.MODE_PRIVATE);
    }

    public OMCredential getCredential(String key) {
        String userName = preferences.getString(key + ".user", null);
        return userName == null ? null : new OMCredential(userName, preferences.getString(key + ".password", null));
    }

    public void addCredential(String key, OMCredential credential) {
        preferences.edit().putString(key + ".user", credential.getUserName())
                .putString(key + ".password", credential.getUserPassword()).commit();
    }

    public void deleteCredential(String key) {
        preferences.edit().remove(key + ".user").remove(key + ".password").commit();
    }

    /**
     * The store's AES key, made on first use.
     */
    public synchronized SecretKey getSecretKey() {
        String encoded = preferences.getString(SECRET_KEY, null);
        if (encoded == null) {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            encoded = Base64.encodeToString(key, Base64.NO_WRAP);
            preferences.edit().putString(SECRET_KEY, encoded).commit();
        }
        return new SecretKeySpec(Base64.decode(encoded, Base64.NO_WRAP), "AES");
    }
}
