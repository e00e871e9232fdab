// Stand-in for the security library oracle.idm.mobile (not served by any registry).
package oracle.idm.mobile;

/**
 * ONLINE logs in at the server only; OFFLINE may also log in from stored credentials.
 */
public enum OMConnectivityMode {
    ONLINE,
    OFFLINE
}
