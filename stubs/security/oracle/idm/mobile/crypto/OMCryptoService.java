// Stand-in for the security library oracle.idm.mobile (not served by any registry).
package oracle.idm.mobile.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import oracle.idm.mobile.OMCredentialStore;

/**
 * Encrypts and decrypts with the credential store's key; a cipher text is "iv:data" in Base64.
 */
public class OMCryptoService {

    private final SecretKey key;

    public OMCryptoService(OMCredentialStore store) {
        this.key = store.getSecretKey();
    }

    public String encrypt(String plainText, CryptoScheme scheme, String mode, String padding) throws CryptoException {
        try {
            Cipher cipher = Cipher.getInstance(scheme.name() + "/" + mode + "/" + padding);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new CryptoException(e);
        }
    }

    public String decrypt(String cipherText, CryptoScheme scheme, String mode, String padding) throws CryptoException {
        try {
            String[] parts = cipherText.split(":");
            Cipher cipher = Cipher.getInstance(scheme.name() + "/" + mode + "/" + padding);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Base64.decode(parts[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new CryptoException(e);
        }
    }
}
