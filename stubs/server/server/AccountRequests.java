// Stand-in for the app's backend, which cannot be had: logins and QR activations that check the
// password or the activation code and the app's version, count the account's devices against its limit and issue
// session tokens; activation codes for a new device, logout, the account's devices and their
// removal, the account's password change, and the parental PIN check and change.
package server;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountRequests {
    public static final int NO_SESSION = 401;
    public static final int WRONG_PASSWORD = 403;
    public static final int NOT_FOUND = 404;
    public static final int TOO_MANY_DEVICES = 409;
    /** The app's versionCode is below data.json's minVersionCode (0 when absent). */
    public static final int UPDATE_REQUIRED = 426;
    /** Password change: the current password is wrong, or the new one is too short. */
    public static final int WRONG_CURRENT_PASSWORD = 400;
    public static final int PASSWORD_TOO_SHORT = 300;
    public static final int MIN_PASSWORD_LENGTH = 6;
    /** An activation code for a new device works this long. */
    public static final long ACTIVATION_CODE_TTL = 300000L;

    private AccountRequests() {
    }

    public static void register(BackendServer server) {
        server.requests.put("login", (session, params) -> login(server, params));
        server.requests.put("device_session_resume", (session, params) -> session == null ? BackendServer.error(NO_SESSION) : data(server, session));
        server.requests.put(util.IdGenerator.get(19), (session, params) -> activate(server, params));
        // No screen of the app shows a device session request to approve, so none is known here.
        server.requests.put("device_session_request_activate", (session, params) -> session == null ? BackendServer.error(NO_SESSION) : BackendServer.error(NOT_FOUND));
        server.requests.put(util.IdGenerator.get(14), (session, params) -> logout(server, session));
        server.requests.put(util.IdGenerator.get(16), (session, params) -> removeDevice(server, params));
        server.requests.put("device_list", (session, params) -> session == null ? BackendServer.error(NO_SESSION) : BackendServer.success().put("records", devices(session.account)));
        server.requests.put("device_remove", (session, params) -> session == null ? BackendServer.error(NO_SESSION) : remove(server, session.account, params.optString("deviceId")));
        server.requests.put("device_activation_code", (session, params) -> activationCode(server, session));
        server.requests.put("device_activation_code_status", (session, params) -> activationCodeStatus(server, session, params.optString("hash")));
        server.requests.put("account_change_password", (session, params) -> changePassword(session, params));
        server.requests.put(util.IdGenerator.get(24), (session, params) -> checkPin(session, params));
        server.requests.put(util.IdGenerator.get(25), (session, params) -> changePin(session, params));
    }

    public static JSONObject login(BackendServer server, JSONObject params) throws JSONException {
        Account account = server.accounts.get(params.optString("username"));
        if (account == null || !account.password.equals(params.optString("password"))) {
            return BackendServer.error(WRONG_PASSWORD);
        }
        return open(server, account, params);
    }

    /**
     * A new device sends the code it read from the QR code another device of the account shows;
     * a code works once, until it expires. A code seeded without expiresAt does not expire, and a
     * "reusable" one works again and again.
     */
    public static JSONObject activate(BackendServer server, JSONObject params) throws JSONException {
        JSONObject code = server.activations.get(params.optString("hash"));
        if (code == null || code.optBoolean("used") || code.optLong("expiresAt", Long.MAX_VALUE) < System.currentTimeMillis()) {
            return BackendServer.error(NOT_FOUND);
        }
        JSONObject reply = open(server, server.accounts.get(code.getString("username")), params);
        if ("success".equals(reply.getString("status")) && !code.optBoolean("reusable")) {
            code.put("used", true);
        }
        return reply;
    }

    /**
     * Opens a session for the device the params describe. A device the account does not know yet
     * is added if the limit allows; otherwise the reply is TOO_MANY_DEVICES with the devices.
     */
    public static JSONObject open(BackendServer server, Account account, JSONObject params) throws JSONException {
        if (params.optInt("versionCode") < server.data.optInt("minVersionCode")) {
            return BackendServer.error(UPDATE_REQUIRED);
        }
        String deviceId = deviceId(params);
        if (!account.devices.containsKey(deviceId)) {
            if (account.devices.size() >= account.deviceLimit) {
                return BackendServer.error(TOO_MANY_DEVICES).put("devices", devices(account));
            }
            String name = (params.optString("deviceBrand") + " " + params.optString("deviceModel")).trim();
            account.devices.put(deviceId, new Account.Device(deviceId, name.isEmpty() ? "Aparelho" : name, false));
        }
        Account.Session session = new Account.Session(UUID.randomUUID().toString(), account, deviceId);
        server.sessions.put(session.token, session);
        return data(server, session);
    }

    /** The reply to a login, an activation or a resume: the session and what to load with it. */
    public static JSONObject data(BackendServer server, Account.Session session) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("token", session.token);
        data.put("deviceId", session.deviceId);
        data.put("name", session.account.name);
        data.put("interfaceMode", session.account.interfaceMode);
        data.put("channelsHash", ChannelRequests.channelList(server).getJSONObject("data").getString("hash"));
        data.put("messageLogId", session.account.messageLogId);
        return BackendServer.success().put("data", data);
    }

    /** A code that a new device reads as a QR code from this one, to log in to the account. */
    public static JSONObject activationCode(BackendServer server, Account.Session session) throws JSONException {
        if (session == null) {
            return BackendServer.error(NO_SESSION);
        }
        String hash = BackendServer.md5(UUID.randomUUID().toString());
        server.activations.put(hash, new JSONObject().put("username", session.account.username)
                .put("expiresAt", System.currentTimeMillis() + ACTIVATION_CODE_TTL).put("used", false));
        return BackendServer.success().put("data", new JSONObject().put("hash", hash));
    }

    /** data.state: "used", "expired" or "waiting". */
    public static JSONObject activationCodeStatus(BackendServer server, Account.Session session, String hash) throws JSONException {
        if (session == null) {
            return BackendServer.error(NO_SESSION);
        }
        JSONObject code = server.activations.get(hash);
        if (code == null || !code.getString("username").equals(session.account.username)) {
            return BackendServer.error(NOT_FOUND);
        }
        String state = code.optBoolean("used") ? "used" : code.optLong("expiresAt", Long.MAX_VALUE) < System.currentTimeMillis() ? "expired" : "waiting";
        return BackendServer.success().put("data", new JSONObject().put("state", state));
    }

    public static JSONObject changePassword(Account.Session session, JSONObject params) throws JSONException {
        if (session == null) {
            return BackendServer.error(NO_SESSION);
        }
        if (!session.account.password.equals(params.optString("password"))) {
            return BackendServer.error(WRONG_CURRENT_PASSWORD);
        }
        if (params.optString("newPassword").length() < MIN_PASSWORD_LENGTH) {
            return BackendServer.error(PASSWORD_TOO_SHORT);
        }
        session.account.password = params.getString("newPassword");
        return BackendServer.success();
    }

    /** The device's own id when it sends one, else its MAC address or CPU serial number. */
    private static String deviceId(JSONObject params) {
        for (String key : new String[] {"deviceId", "macAddress", "cpuSerialNumber"}) {
            if (!params.optString(key).isEmpty()) {
                return params.optString(key);
            }
        }
        return UUID.randomUUID().toString();
    }

    public static JSONArray devices(Account account) throws JSONException {
        JSONArray list = new JSONArray();
        for (Account.Device device : account.devices.values()) {
            list.put(new JSONObject().put("id", device.id).put("name", device.name).put("locked", device.locked));
        }
        return list;
    }

    public static JSONObject logout(BackendServer server, Account.Session session) throws JSONException {
        if (session == null) {
            return BackendServer.error(NO_SESSION);
        }
        server.sessions.remove(session.token);
        return BackendServer.success();
    }

    /** Sent with the account's username and password, before a login over the limit is retried. */
    public static JSONObject removeDevice(BackendServer server, JSONObject params) throws JSONException {
        Account account = server.accounts.get(params.optString("username"));
        if (account == null || !account.password.equals(params.optString("password"))) {
            return BackendServer.error(WRONG_PASSWORD);
        }
        return remove(server, account, params.optString("deviceId"));
    }

    /** A locked device stays; a removed device's sessions end. */
    public static JSONObject remove(BackendServer server, Account account, String deviceId) throws JSONException {
        Account.Device device = account.devices.get(deviceId);
        if (device == null || device.locked) {
            return BackendServer.error(NOT_FOUND);
        }
        account.devices.remove(device.id);
        for (Iterator<Account.Session> it = server.sessions.values().iterator(); it.hasNext(); ) {
            Account.Session session = it.next();
            if (session.account == account && session.deviceId.equals(device.id)) {
                it.remove();
            }
        }
        return BackendServer.success();
    }

    public static JSONObject checkPin(Account.Session session, JSONObject params) throws JSONException {
        if (session == null) {
            return BackendServer.error(NO_SESSION);
        }
        return session.account.pin.equals(params.optString("password")) ? BackendServer.success() : BackendServer.error(WRONG_PASSWORD);
    }

    public static JSONObject changePin(Account.Session session, JSONObject params) throws JSONException {
        if (session == null) {
            return BackendServer.error(NO_SESSION);
        }
        session.account.pin = params.getString("password");
        return BackendServer.success();
    }
}
