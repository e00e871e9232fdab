package oracle.cloud.mobile.customcode;

import oracle.cloud.mobile.exception.ServiceProxyException;
import oracle.cloud.mobile.rest.RestResponse;

import org.json.JSONObject;

/**
 * Receives the result of a custom code call: the response and its JSON on success, or the error
 * (with the response when the server answered one).
 */
public interface GenericCustomCodeClientCallBack {
    /**
     * On a transport failure the response is null; jsonResponse is set only on success.
     */
    void requestCompleted(RestResponse response, JSONObject jsonResponse, ServiceProxyException exception);
}
