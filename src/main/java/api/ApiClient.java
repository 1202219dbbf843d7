/*
 * Callers build a Request with newRequest, fill its params through the put methods, which return
 * the request so calls can be chained, and then either block in execute or hand a callback to
 * send. Every request reads the shared token field when it is sent, so setting or clearing the
 * token affects the next request on any thread, not the ones already sent.
 */
package api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the backend: each request is a POST of its parameters as a JSON object to
 * baseUrl/name, with the device session token in a header, and the reply is a JSON object.
 */
public final class ApiClient {
    public final String baseUrl;
    /**
     * Written from reply threads as well as from the sending thread; null sends no session header.
     */
    public volatile String token;

    public interface Callback {
        void onResult(JSONObject response);
    }

    public ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public final Request newRequest(String path) {
        return new Request(path);
    }

    public final class Request {
        public final String path;
        public final JSONObject params = new JSONObject();

        public Request(String path) {
            this.path = path;
        }

        public final Request putString(String key, String value) {
            try {
                this.params.put(key, value);
            } catch (JSONException ignored) {
            }
            return this;
        }

        /**
         * Unlike putString, the value comes first and the key second; putLong is the same.
         */
        public final Request putInt(int value, String key) {
            try {
                this.params.put(key, value);
            } catch (JSONException ignored) {
            }
            return this;
        }

        public final Request putLong(long value, String key) {
            try {
                this.params.put(key, value);
            } catch (JSONException ignored) {
            }
            return this;
        }

        /**
         * Sends on a thread of its own; the callback, when there is one, gets the reply or null.
         */
        public final void send(final Callback callback) {
            // A new thread for each call, so the callback runs on that thread and not on the main
            // thread.
            new Thread(() -> {
                JSONObject response = execute();
                if (callback != null) {
                    callback.onResult(response);
                }
            }).start();
        }

        /**
         * Sends and waits. Returns null when the server cannot be reached or its reply is not
         * JSON.
         */
        public final JSONObject execute() {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(ApiClient.this.baseUrl + "/" + this.path).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Read once, so the null check and the header use the same value even if another
                // thread changes the field meanwhile.
                String token = ApiClient.this.token;
                if (token != null) {
                    connection.setRequestProperty("X-Session-Token", token);
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(this.params.toString().getBytes(StandardCharsets.UTF_8));
                }
                int code = connection.getResponseCode();
                // For codes of 400 and above the body comes from the error stream, since
                // getInputStream throws for those; this way an error reply with its errorCode
                // still reaches the caller.
                InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                // getErrorStream gives null when the reply has no body.
                if (in == null) {
                    return null;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = stream.read(buffer)) > 0) {
                        body.write(buffer, 0, n);
                    }
                }
                // Decoded as UTF-8 whatever the reply declares; a body that is not a JSON object
                // throws here and becomes null.
                return new JSONObject(body.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                return null;
            } finally {
                if (connection != null) {
                    // Runs on every path, the early null return included.
                    connection.disconnect();
                }
            }
        }
    }
}
