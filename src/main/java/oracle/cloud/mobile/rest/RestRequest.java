package oracle.cloud.mobile.rest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * An HTTP request for RestClient: url, method, headers, an optional JSON body and, when
 * asynchronous, the callback that receives the result.
 */
public class RestRequest {

    final String url;
    final RestClient.HttpMethod method;
    final Map<String, String> headers = new HashMap<>();
    JSONObject body;
    boolean async;
    RestClientCallback callback;

    public RestRequest(String url, RestClient.HttpMethod method) {
        this.url = url;
        this.method = method;
    }

    public void addHeaders(Map<String, String> headers) {
        // Adds to the headers already set, replacing any with the same name; the map passed in is
        // not kept.
        this.headers.putAll(headers);
    }

    /**
     * The callback is used even when async is false; RestClient then calls it on the sending
     * thread.
     */
    public void setAsync(boolean async, RestClientCallback callback) {
        this.async = async;
        this.callback = callback;
    }

    public void setBody(JSONObject body) {
        // Null sends no body. The JSON is serialized only when the request is sent, so later
        // changes to it are included.
        this.body = body;
    }
}
