package oracle.cloud.mobile.authorization;

/**
 * An OAuth token of the backend; basic authorization obtains none.
 */
class MCSOAuthToken {
}
