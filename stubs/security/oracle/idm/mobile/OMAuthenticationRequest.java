// Stand-in for the security library oracle.idm.mobile (not served by any registry).
package oracle.idm.mobile;

/**
 * Options of one authentication; the stand-in has none.
 */
public class OMAuthenticationRequest {
}
