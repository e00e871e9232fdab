// Stand-in for the security library oracle.idm.mobile (not served by any registry).
package oracle.idm.mobile;

import java.util.Map;

import oracle.idm.mobile.crypto.CryptoScheme;

/**
 * The service's settings; passwords are encrypted with CryptoScheme in CBC mode with PKCS#5 padding.
 */
public class OMMobileSecurityConfiguration {

    private final CryptoScheme cryptoScheme;

    OMMobileSecurityConfiguration(Map<String, Object> configMap) {
        Object scheme = configMap.get("CryptoScheme");
        this.cryptoScheme = scheme instanceof CryptoScheme ? (CryptoScheme) scheme : CryptoScheme.AES;
    }

    public CryptoScheme getCryptoScheme() {
        return cryptoScheme;
    }

    public String getCryptoMode() {
        return "CBC";
    }

    public String getCryptoPadding() {
        return "PKCS5Padding";
    }
}
