/*
 * Sends one user details request as soon as it is constructed: a GET when body is null, otherwise
 * a PUT carrying the body, signed with a basic token only under BASIC_AUTH. The callback runs from
 * RestClient's asynchronous path and gets a new User built from the server's JSON, an error with
 * no user for statuses of 300 or more or for bad JSON, or, when the request itself fails, the
 * offline error.
 */
package oracle.cloud.mobile.authorization;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.cloud.mobile.exception.ServiceProxyException;
import oracle.cloud.mobile.rest.RestClient;
import oracle.cloud.mobile.rest.RestRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the user's details from the server as soon as it is built, or with a body, PUTs that
 * update and receives the updated user. When the server can't be reached the callback gets "User
 * is offline" with the user it was given.
 */
class PopulateUserDetails {

    PopulateUserDetails(final User user, String url, String backendId,
                        final UserRegistrationCallback callback, AuthType authType, JSONObject body) {
        RestRequest request = new RestRequest(url, body == null ? RestClient.HttpMethod.GET : RestClient.HttpMethod.PUT);
        Map<String, String> headers = new HashMap<>();
        headers.put(AuthorizationAgent.BACKEND_ID, backendId);
        // Any other scheme sends no Authorization header, only the backend ID.
        String token = authType == AuthType.BASIC_AUTH ? AuthorizationAgentImpl.basicToken(user) : null;
        if (token != null) {
            headers.put(AuthorizationAgent.AUTH_HEADER, "Basic " + token);
        }
        request.addHeaders(headers);
        request.setBody(body);
        request.setAsync(true, (response, e) -> {
            if (e != null) {
                callback.onComplete(new ServiceProxyException("User is offline"), user);
            } else if (response.getHttpStatus() >= 300) {
                callback.onComplete(new ServiceProxyException(response.getHttpStatus(),
                        "User details returned status code: " + response.getHttpStatus(), null), null);
            } else {
                try {
                    JSONObject json = new JSONObject(response.getBody());
                    Map<String, Object> properties = new HashMap<>();
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        properties.put(key, json.get(key));
                    }
                    // Every JSON field becomes a property; the username falls back to the given
                    // user's when the answer has none, and the password is always taken from the
                    // given user.
                    callback.onComplete(null, new User(json.optString("username", user.getUsername()),
                            user.getPassword(), properties));
                } catch (JSONException je) {
                    callback.onComplete(new ServiceProxyException(je), null);
                }
            }
        });
        new RestClient().executeRequest(request);
    }
}
