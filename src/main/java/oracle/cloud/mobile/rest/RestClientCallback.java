package oracle.cloud.mobile.rest;

/**
 * Receives the response of an asynchronous request, or the exception that stopped it.
 */
public interface RestClientCallback {
    /**
     * Exactly one argument is non-null. For asynchronous requests this is called on the main
     * thread.
     */
    void requestCompleted(RestResponse restResponse, Exception e);
}
