// Stand-in for the mobile backend server, which can't be had here: an in-process HTTP server on a
// free loopback port with users from a JSON object of the form
// {"name": {"password": "...", "field": "value", ...}, ...}.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks Oracle-Mobile-Backend-Id and the Basic credentials, then serves GET
 * /mobile/platform/users/login and /logout, GET and PUT /mobile/platform/users/~, and any method on
 * /mobile/custom/..., which answers the method, path, body and caller. Custom APIs also take the
 * anonymous key.
 */
public class BackendServer {

    public static final String ANONYMOUS = "anonymous";
    private final String backendId;
    private final String anonymousKey;
    private final JSONObject users;
    private final HttpServer server;

    public BackendServer(String backendId, String anonymousKey, JSONObject users) throws IOException {
        this.backendId = backendId;
        this.anonymousKey = anonymousKey;
        this.users = users;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mobile/", this::handle);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String caller = caller(exchange.getRequestHeaders().getFirst("Authorization"));
            boolean custom = path.startsWith("/mobile/custom/");
            if (!backendId.equals(exchange.getRequestHeaders().getFirst("Oracle-Mobile-Backend-Id"))) {
                send(exchange, 404, message("Unknown mobile backend"));
            } else if (caller == null || (caller.equals(ANONYMOUS) && !custom)) {
                send(exchange, 401, message("Invalid credentials"));
            } else if (custom) {
                send(exchange, 200, new JSONObject().put("method", method).put("path", path)
                        .put("body", body.isEmpty() ? JSONObject.NULL : new JSONObject(body)).put("caller", caller));
            } else if (path.equals("/mobile/platform/users/~") && method.equals("PUT")) {
                JSONObject update = new JSONObject(body);
                for (Iterator<String> keys = update.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    users.getJSONObject(caller).put(key, update.get(key));
                }
                send(exchange, 200, profile(caller));
            } else if (path.equals("/mobile/platform/users/~") && method.equals("GET")) {
                send(exchange, 200, profile(caller));
            } else if (path.matches("/mobile/platform/users/log(in|out)") && method.equals("GET")) {
                send(exchange, 200, new JSONObject().put("username", caller));
            } else {
                send(exchange, 404, message("Not found: " + method + " " + path));
            }
        } catch (JSONException e) {
            send(exchange, 400, message(e.getMessage()));
        }
    }

    /**
     * The user name for a user's Basic credentials, ANONYMOUS for the anonymous key, else null.
     */
    private String caller(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String token = authorization.substring("Basic ".length());
        if (token.equals(anonymousKey)) {
            return ANONYMOUS;
        }
        try {
            String[] credentials = new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8).split(":", 2);
            JSONObject user = users.optJSONObject(credentials[0]);
            return user != null && credentials.length == 2 && credentials[1].equals(user.optString("password")) ? credentials[0] : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private JSONObject profile(String name) throws JSONException {
        JSONObject profile = new JSONObject(users.getJSONObject(name).toString()).put("username", name);
        profile.remove("password");
        return profile;
    }

    private static JSONObject message(String text) {
        return new JSONObject(Collections.singletonMap("message", text));
    }

    private static void send(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
