// Stand-in for the app's backend, which cannot be had: a user account as the server keeps it in
// memory (password, parental PIN, device limit, interface mode, devices, saved recording positions, messages), and a device
// session that a session token stands for.
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Account {
    public final String username;
    public final String name;
    public final int deviceLimit;
    /** BASIC or ADVANCED: the interface the account's devices show. */
    public final String interfaceMode;
    public String password;
    public String pin;
    public final Map<String, Device> devices = new LinkedHashMap<>();
    /** Recording id -> where playback stopped, in milliseconds. */
    public final Map<String, Long> positions = new HashMap<>();
    /** The account's messages (id, title, content, sentAt, readTime, logId). */
    public final List<JSONObject> messages = new ArrayList<>();
    /** Counts the changes to the messages; a message's logId is the count at its last change. */
    public int messageLogId;

    public static final class Device {
        public final String id;
        public final String name;
        public final boolean locked;

        public Device(String id, String name, boolean locked) {
            this.id = id;
            this.name = name;
            this.locked = locked;
        }
    }

    public static final class Session {
        public final String token;
        public final Account account;
        public final String deviceId;

        public Session(String token, Account account, String deviceId) {
            this.token = token;
            this.account = account;
            this.deviceId = deviceId;
        }
    }

    public Account(JSONObject seed) throws JSONException {
        this.username = seed.getString("username");
        this.name = seed.getString("name");
        this.deviceLimit = seed.getInt("deviceLimit");
        this.interfaceMode = seed.getString("interfaceMode");
        this.password = seed.getString("password");
        this.pin = seed.getString("pin");
        JSONArray list = seed.getJSONArray("devices");
        for (int i = 0; i < list.length(); i++) {
            JSONObject device = list.getJSONObject(i);
            this.devices.put(device.getString("id"), new Device(device.getString("id"), device.getString("name"), device.getBoolean("locked")));
        }
    }
}
