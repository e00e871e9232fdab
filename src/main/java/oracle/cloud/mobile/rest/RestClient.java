/*
 * Runs each RestRequest through one HttpURLConnection, writes any JSON body as UTF-8, reads the
 * whole answer into a string, and hands either a RestResponse or the IOException to the request's
 * callback. The thread choice is made once in executeRequest and passed down to send as a Handler
 * that is null for synchronous requests.
 */
package oracle.cloud.mobile.rest;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends RestRequests with HttpURLConnection. An asynchronous request runs on its own thread and
 * its callback runs on the main thread; a synchronous one calls back on the caller's thread.
 */
public class RestClient {

    public enum HttpMethod { GET, POST, PUT, DELETE }

    public void executeRequest(final RestRequest request) {
        if (request.async) {
            // The handler is bound to the main looper before the worker thread starts, and send
            // uses it only to post the callback.
            final Handler mainThread = new Handler(Looper.getMainLooper());
            new Thread(() -> send(request, mainThread)).start();
        } else {
            send(request, null);
        }
    }

    private void send(final RestRequest request, Handler mainThread) {
        RestResponse response = null;
        Exception error = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            try {
                connection.setRequestMethod(request.method.name());
                for (Map.Entry<String, String> header : request.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                if (request.body != null) {
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(request.body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                }
                int status = connection.getResponseCode();
                // Statuses of 400 and up have their body in the error stream; for 2xx and 3xx the
                // normal stream is read, so a 401 still yields a RestResponse rather than an
                // exception.
                InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                response = new RestResponse(status, read(in));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            error = e;
        }
        // A request without a callback is fire-and-forget: the result and any error are dropped.
        if (request.callback == null) {
            return;
        }
        final RestResponse result = response;
        final Exception failure = error;
        if (mainThread == null) {
            request.callback.requestCompleted(result, failure);
        } else {
            mainThread.post(() -> request.callback.requestCompleted(result, failure));
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            // A null stream, as getErrorStream can give when there is no body, yields an empty
            // body, which callers that parse JSON then report as an error.
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
