// Stand-in for the security library oracle.idm.mobile (not served by any registry).
package oracle.idm.mobile.crypto;

/**
 * Ciphers the credential store can use.
 */
public enum CryptoScheme {
    AES
}
