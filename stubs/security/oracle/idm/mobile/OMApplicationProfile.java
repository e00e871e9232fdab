// Stand-in for the security library oracle.idm.mobile (not served by any registry).
package oracle.idm.mobile;

/**
 * The application a setup was done for; the stand-in keeps nothing in it.
 */
public class OMApplicationProfile {
}
