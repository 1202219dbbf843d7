// Stand-in for the app's backend, which cannot be had: the account's messages as a log (each change
// takes the next messageLogId; the app asks for the changes after the id it has), marking a
// message read, and the privacy policy page.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageRequests {
    private MessageRequests() {
    }

    public static void register(BackendServer server) throws JSONException {
        JSONArray seed = server.data.getJSONArray("messages");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject message = seed.getJSONObject(i);
            Account account = server.accounts.get(message.getString("username"));
            account.messages.add(new JSONObject().put("id", message.getLong("id")).put("title", message.getString("title"))
                    .put("content", message.getString("content"))
                    .put("sentAt", server.startedAt - message.getLong("sentMinutesAgo") * 60000L)
                    .put("readTime", 0L).put("logId", ++account.messageLogId));
        }
        server.requests.put(util.IdGenerator.get(21), (session, params) -> log(session, params.optInt("lastMessageLogId")));
        server.requests.put("message_mark_read", (session, params) -> markRead(session, params.optLong("messageId")));
        server.requests.put("privacy_policy", (session, params) -> BackendServer.success().put("data", new JSONObject().put("html", server.data.getString("privacyPolicy"))));
    }

    /** The messages changed after lastMessageLogId, and data.messageLogId: the latest change. */
    public static JSONObject log(Account.Session session, int lastMessageLogId) throws JSONException {
        if (session == null) {
            return BackendServer.error(401);
        }
        JSONArray records = new JSONArray();
        for (JSONObject message : session.account.messages) {
            if (message.getInt("logId") > lastMessageLogId) {
                records.put(new JSONObject().put("id", message.getLong("id")).put("title", message.getString("title"))
                        .put("content", message.getString("content")).put("sentAt", message.getLong("sentAt"))
                        .put("readTime", message.getLong("readTime")));
            }
        }
        return BackendServer.success().put("data", new JSONObject().put("messageLogId", session.account.messageLogId)).put("records", records);
    }

    public static JSONObject markRead(Account.Session session, long messageId) throws JSONException {
        if (session == null) {
            return BackendServer.error(401);
        }
        for (JSONObject message : session.account.messages) {
            if (message.getLong("id") == messageId && message.getLong("readTime") == 0L) {
                message.put("readTime", System.currentTimeMillis()).put("logId", ++session.account.messageLogId);
            }
        }
        return BackendServer.success();
    }
}
