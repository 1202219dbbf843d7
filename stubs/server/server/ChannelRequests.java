// Stand-in for the app's backend, which cannot be had: the channel list and its hash, the
// programmes of each channel (made from the channel's shows, repeated from the server's epoch) and
// their details, the recordings (the ended programmes of catch-up channels) and their saved
// positions, and the address of a channel's or a recording's stream.
package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelRequests {
    /** How far programmes reach: 36 hours from the epoch, so 24 hours ahead of the start. */
    public static final long SPAN = 36 * 3600000L;
    /** The user agent a stream must be fetched with. */
    public static final String USER_AGENT = "Player/1.0";

    private ChannelRequests() {
    }

    /** One programme of a channel: the show it repeats and when. */
    public static final class Programme {
        public final JSONObject channel;
        public final JSONObject show;
        public final long start;
        public final long end;

        public Programme(JSONObject channel, JSONObject show, long start, long end) {
            this.channel = channel;
            this.show = show;
            this.start = start;
            this.end = end;
        }

        public boolean isRecording() {
            return this.channel.optBoolean("hasCatchUp") && this.end < System.currentTimeMillis();
        }

        public String recordingId() {
            return this.channel.optInt("id") + "-" + this.start;
        }
    }

    public static void register(BackendServer server) throws JSONException {
        // Seeded positions: the recording of the programme that ran hoursAgo before the start.
        JSONArray seed = server.data.getJSONArray("recordings");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject recording = seed.getJSONObject(i);
            long at = server.startedAt - recording.getLong("hoursAgo") * 3600000L;
            for (Programme programme : schedule(server, channel(server, recording.getInt("channelId")))) {
                if (programme.start <= at && at < programme.end) {
                    server.accounts.get(recording.getString("username")).positions.put(programme.recordingId(), recording.getLong("position"));
                }
            }
        }
        server.requests.put(util.IdGenerator.get(26), (session, params) -> channelList(server));
        server.requests.put(util.IdGenerator.get(30), (session, params) -> programmes(server, params.optInt("channelId")));
        server.requests.put("program_details", (session, params) -> details(server, params));
        server.requests.put("recording_list", (session, params) -> recordings(server, params.optInt("channelId")));
        server.requests.put("stream_url", (session, params) -> stream(server, session, params));
        server.requests.put(util.IdGenerator.get(32), (session, params) -> adjacentRecording(server, params));
        server.requests.put(util.IdGenerator.get(34), (session, params) -> savePosition(session, params));
        server.requests.put(util.IdGenerator.get(35), (session, params) -> removePosition(session, params));
        server.requests.put("vod_remove_watching", (session, params) -> session == null ? BackendServer.error(401) : BackendServer.success());
    }

    public static JSONObject channel(BackendServer server, int id) throws JSONException {
        JSONArray channels = server.data.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            if (channels.getJSONObject(i).getInt("id") == id) {
                return channels.getJSONObject(i);
            }
        }
        return null;
    }

    public static List<Programme> schedule(BackendServer server, JSONObject channel) throws JSONException {
        List<Programme> list = new ArrayList<>();
        JSONArray shows = channel.getJSONArray("shows");
        long start = server.epoch;
        for (int i = 0; start < server.epoch + SPAN; i++) {
            JSONObject show = shows.getJSONObject(i % shows.length());
            long end = start + show.getInt("minutes") * 60000L;
            list.add(new Programme(channel, show, start, end));
            start = end;
        }
        return list;
    }

    /**
     * The channel records the app reads, and data.hash: the hash the app computes from the
     * channels it stored, the MD5 of each channel's "id;number;name;genre;genreType;
     * classification;hasCatchUp;hasStartOver;epgHash;icon" ("null" for no icon) in id order.
     */
    public static JSONObject channelList(BackendServer server) throws JSONException {
        JSONArray records = records(server);
        java.util.TreeMap<Integer, String> lines = new java.util.TreeMap<>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject r = records.getJSONObject(i);
            JSONObject genre = r.getJSONObject("genre");
            lines.put(r.getInt("id"), r.getInt("id") + ";" + r.getString("number") + ";" + r.getString("name") + ";" + genre.getString("name") + ";"
                    + genre.getString("type") + ";" + genre.getString("classification") + ";" + r.getBoolean("hasCatchUp") + ";"
                    + r.getBoolean("hasStartOver") + ";" + r.getString("epgHash") + ";" + (r.isNull("iconId") ? null : r.getString("iconId")));
        }
        JSONObject reply = BackendServer.success();
        reply.put("data", new JSONObject().put("hash", BackendServer.md5(String.join("", lines.values()))));
        reply.put("records", records);
        return reply;
    }

    public static JSONArray records(BackendServer server) throws JSONException {
        JSONArray channels = server.data.getJSONArray("channels");
        JSONArray records = new JSONArray();
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            JSONObject genre = genre(server, channel.getString("genre"));
            JSONObject record = new JSONObject();
            record.put("id", channel.getInt("id"));
            record.put("number", channel.getString("number"));
            record.put("name", channel.getString("name"));
            record.put("genre", new JSONObject().put("name", genre.getString("name")).put("type", genre.getString("type"))
                    .put("classification", genre.getString("classification")).put("startNumber", genre.getInt("startNumber")));
            record.put("iconId", channel.isNull("iconId") ? JSONObject.NULL : channel.getString("iconId"));
            record.put("hasCatchUp", channel.getBoolean("hasCatchUp"));
            record.put("hasStartOver", channel.getBoolean("hasStartOver"));
            record.put("epgHash", BackendServer.md5(programmeRecords(server, channel, false).toString()));
            records.put(record);
        }
        return records;
    }

    private static JSONObject genre(BackendServer server, String name) throws JSONException {
        JSONArray genres = server.data.getJSONArray("genres");
        for (int i = 0; i < genres.length(); i++) {
            if (genres.getJSONObject(i).getString("name").equals(name)) {
                return genres.getJSONObject(i);
            }
        }
        throw new JSONException("no genre " + name);
    }

    /** channelId 0 asks for every channel's programmes, each record with its channelId. */
    public static JSONObject programmes(BackendServer server, int channelId) throws JSONException {
        JSONArray records = new JSONArray();
        JSONArray channels = server.data.getJSONArray("channels");
        for (int i = 0; i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            if (channelId == 0 || channel.getInt("id") == channelId) {
                JSONArray list = programmeRecords(server, channel, channelId == 0);
                for (int j = 0; j < list.length(); j++) {
                    records.put(list.get(j));
                }
            }
        }
        return BackendServer.success().put("records", records);
    }

    private static JSONArray programmeRecords(BackendServer server, JSONObject channel, boolean withChannelId) throws JSONException {
        JSONArray records = new JSONArray();
        for (Programme programme : schedule(server, channel)) {
            JSONObject record = new JSONObject();
            if (withChannelId) {
                record.put("channelId", channel.getInt("id"));
            }
            record.put("start", programme.start);
            record.put("end", programme.end);
            record.put("title", programme.show.getString("title"));
            record.put("titleComplement", programme.show.getString("titleComplement"));
            record.put("rating", programme.show.getString("rating"));
            records.put(record);
        }
        return records;
    }

    /** A programme's details, with its recordingId when it has a recording (else null). */
    public static JSONObject details(BackendServer server, JSONObject params) throws JSONException {
        JSONObject channel = channel(server, params.optInt("channelId"));
        if (channel != null) {
            for (Programme programme : schedule(server, channel)) {
                if (programme.start == params.optLong("start")) {
                    JSONObject show = programme.show;
                    JSONObject record = new JSONObject();
                    record.put("recordingId", programme.isRecording() ? programme.recordingId() : JSONObject.NULL);
                    record.put("start", programme.start);
                    record.put("end", programme.end);
                    record.put("starRating", show.getDouble("starRating"));
                    record.put("title", show.getString("title"));
                    record.put("titleComplement", show.getString("titleComplement"));
                    record.put("originalTitle", show.optString("originalTitle", show.getString("title")));
                    record.put("rating", show.getString("rating"));
                    for (String key : new String[] {"category", "description", "country", "productionYear", "director", "actors"}) {
                        record.put(key, show.getString(key));
                    }
                    record.put("iconUrl", show.optString("iconUrl"));
                    return BackendServer.success().put("record", record);
                }
            }
        }
        return BackendServer.error(404);
    }

    /** The channel's recordings, the latest first. */
    public static JSONObject recordings(BackendServer server, int channelId) throws JSONException {
        JSONObject channel = channel(server, channelId);
        if (channel == null) {
            return BackendServer.error(404);
        }
        JSONArray records = new JSONArray();
        List<Programme> list = schedule(server, channel);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).isRecording()) {
                records.put(recordingRecord(list.get(i)));
            }
        }
        return BackendServer.success().put("records", records);
    }

    private static JSONObject recordingRecord(Programme programme) throws JSONException {
        JSONObject record = new JSONObject();
        record.put("id", programme.recordingId());
        record.put("start", programme.start);
        record.put("end", programme.end);
        record.put("title", programme.show.getString("title"));
        record.put("titleComplement", programme.show.getString("titleComplement"));
        record.put("rating", programme.show.getString("rating"));
        record.put("iconUrl", programme.show.optString("iconUrl"));
        return record;
    }

    /** The recording with this id (channel id, "-", start), or null. */
    public static Programme recording(BackendServer server, String id) throws JSONException {
        int dash = id.indexOf('-');
        JSONObject channel = dash > 0 ? channel(server, Integer.parseInt(id.substring(0, dash))) : null;
        if (channel != null) {
            for (Programme programme : schedule(server, channel)) {
                if (programme.recordingId().equals(id) && programme.isRecording()) {
                    return programme;
                }
            }
        }
        return null;
    }

    /**
     * The address of a channel's or a recording's stream (the WAV of silence), with a token and
     * user agent to fetch it with, and for a recording the position saved for the account.
     */
    public static JSONObject stream(BackendServer server, Account.Session session, JSONObject params) throws JSONException {
        if (session == null) {
            return BackendServer.error(AccountRequests.NO_SESSION);
        }
        String name;
        long position = 0L;
        if (params.has("recordingId")) {
            String id = params.getString("recordingId");
            if (recording(server, id) == null) {
                return BackendServer.error(404);
            }
            name = "recording-" + id;
            Long saved = session.account.positions.get(id);
            position = saved != null ? saved : 0L;
        } else {
            if (channel(server, params.optInt("channelId")) == null) {
                return BackendServer.error(404);
            }
            name = "channel-" + params.optInt("channelId");
        }
        JSONObject data = new JSONObject();
        data.put("url", server.baseUrl + "/stream/" + name + ".wav");
        data.put("token", BackendServer.md5(session.token + name));
        data.put("userAgent", USER_AGENT);
        data.put("position", position);
        return BackendServer.success().put("data", data);
    }

    /** The recording before or after (target) the one of channelId that starts at start. */
    public static JSONObject adjacentRecording(BackendServer server, JSONObject params) throws JSONException {
        JSONObject channel = channel(server, params.optInt("channelId"));
        if (channel == null) {
            return BackendServer.error(404);
        }
        List<Programme> list = schedule(server, channel);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).start == params.optLong("start")) {
                int other = "previous".equals(params.optString("target")) ? i - 1 : i + 1;
                if (other < 0 || other >= list.size() || !list.get(other).isRecording()) {
                    return BackendServer.error(404);
                }
                return BackendServer.success().put("record", recordingRecord(list.get(other)));
            }
        }
        return BackendServer.error(404);
    }

    public static JSONObject savePosition(Account.Session session, JSONObject params) throws JSONException {
        if (session == null) {
            return BackendServer.error(401);
        }
        session.account.positions.put(params.getString("recordingId"), params.getLong("position"));
        return BackendServer.success();
    }

    /** A recording watched to its end leaves the account's list of recordings being watched. */
    public static JSONObject removePosition(Account.Session session, JSONObject params) throws JSONException {
        if (session == null) {
            return BackendServer.error(401);
        }
        session.account.positions.remove(params.getString("recordingId"));
        return BackendServer.success();
    }
}
