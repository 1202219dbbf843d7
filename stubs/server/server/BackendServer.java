// Stand-in for the app's backend, which cannot be had: a small HTTP server on 127.0.0.1 that keeps
// its state in memory, seeded from stubs/server/data.json. Requests are POSTs to <base>/<name>
// with the parameters as a JSON object and the device session token in the X-Session-Token
// header; replies are {"status":"success", ...} or {"status":"error","errorCode":N}. GET
// <base>/stream/<name>.wav serves a short WAV of silence to the holder of its stream token.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackendServer {
    /** One request of the app: its session (null without a valid token) and parameters. */
    public interface Request {
        JSONObject answer(Account.Session session, JSONObject params) throws JSONException;
    }

    public final Map<String, Request> requests = new HashMap<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Account.Session> sessions = new HashMap<>();
    /**
     * Activation codes shown for a new device: code -> {username, expiresAt, used}; data.json's
     * "activations" seeds some (no expiresAt: it does not expire; "reusable": never used up).
     */
    public final Map<String, JSONObject> activations = new HashMap<>();
    public JSONObject data;
    /** Programmes start here: 12 hours before the hour the server started in. */
    public long epoch;
    public long startedAt;
    public String baseUrl;
    private HttpServer http;
    private ExecutorService executor;

    /** Starts on 127.0.0.1 (port 0 takes a free port) and returns the base URL. */
    public String start(int port) {
        try {
            this.data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("server.data", "stubs/server/data.json"))), StandardCharsets.UTF_8));
            this.startedAt = System.currentTimeMillis();
            this.epoch = this.startedAt - this.startedAt % 3600000L - 12 * 3600000L;
            JSONArray users = this.data.getJSONArray("users");
            for (int i = 0; i < users.length(); i++) {
                Account account = new Account(users.getJSONObject(i));
                this.accounts.put(account.username, account);
            }
            JSONObject codes = this.data.optJSONObject("activations");
            if (codes != null) {
                for (Iterator<String> it = codes.keys(); it.hasNext(); ) {
                    String code = it.next();
                    this.activations.put(code, codes.getJSONObject(code));
                }
            }
            AccountRequests.register(this);
            ChannelRequests.register(this);
            MessageRequests.register(this);
            this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            this.executor = Executors.newCachedThreadPool();
            this.http.setExecutor(this.executor);
            this.http.createContext("/", this::handle);
            this.http.start();
            this.baseUrl = "http://127.0.0.1:" + this.http.getAddress().getPort();
            return this.baseUrl;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        this.http.stop(0);
        this.executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/stream/")) {
            stream(exchange);
            return;
        }
        JSONObject reply;
        Request request = this.requests.get(path.substring(1));
        try {
            if (request == null) {
                reply = error(404);
            } else {
                String body = read(exchange.getRequestBody());
                JSONObject params = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
                synchronized (this) {
                    reply = request.answer(this.sessions.get(exchange.getRequestHeaders().getFirst("X-Session-Token")), params);
                }
            }
        } catch (JSONException e) {
            reply = error(400);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The WAV of silence, for the X-Stream-Token header and the User-Agent that the stream request
     * gave with this address; a "Range: bytes=N-" header gets the rest from byte N.
     */
    private void stream(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(8).replace(".wav", "");
        boolean allowed = false;
        synchronized (this) {
            for (Account.Session session : this.sessions.values()) {
                allowed |= md5(session.token + name).equals(exchange.getRequestHeaders().getFirst("X-Stream-Token"));
            }
        }
        if (!allowed || !ChannelRequests.USER_AGENT.equals(exchange.getRequestHeaders().getFirst("User-Agent"))) {
            exchange.sendResponseHeaders(403, -1);
            exchange.close();
            return;
        }
        byte[] wav = SilenceWav.make(this.data.optInt("streamSeconds", 2));
        int from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.indexOf('-') > 6) {
            from = Math.min(Integer.parseInt(range.substring(6, range.indexOf('-'))), wav.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (from > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (wav.length - 1) + "/" + wav.length);
        }
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, wav.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(wav, from, wav.length - from);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }

    public static JSONObject success() throws JSONException {
        return new JSONObject().put("status", "success");
    }

    public static JSONObject error(int code) {
        try {
            return new JSONObject().put("status", "error").put("errorCode", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
