/*
 * The caller owns the changed flag and reads it after run returns; this class only ever sets it to
 * true. Nothing is written when the reply is null or its status is not success.
 */
package app.channel;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.model.Message;
import br.tv.ole.core.persistence.DatabaseHelper;

/**
 * Applies the fetched message log inside RunnableTask's transaction: each record stores or
 * removes one message, then data.messageLogId is kept as the id fetched up to. changed is set
 * when any record was applied.
 */
public final class MessageLogUpdate implements Runnable {
    public final MessageLoader loader;
    public final JSONObject response;
    public final AtomicBoolean changed;

    public MessageLogUpdate(MessageLoader messageLoader, JSONObject response, AtomicBoolean changed) {
        this.loader = messageLoader;
        this.response = response;
        this.changed = changed;
    }

    @Override
    public final void run() {
        if (this.response == null) {
            return;
        }
        try {
            if (!"success".equals(this.response.getString("status"))) {
                return;
            }
            DatabaseHelper.MessageDao messageDao = this.loader.context.database.messageDao();
            JSONArray records = this.response.getJSONArray("records");
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                // optBoolean reads a missing removed as false, so such a record is stored.
                if (record.optBoolean("removed")) {
                    messageDao.delete(record.getLong("id"));
                } else {
                    Message message = new Message();
                    message.id = record.getLong("id");
                    message.title = record.getString("title");
                    message.content = record.getString("content");
                    message.sentAt = record.getLong("sentAt");
                    // A missing readTime becomes 0, the unread value.
                    message.readTime = record.optLong("readTime");
                    messageDao.insert(message);
                }
                // Set once per record, so an empty records array leaves it false while the log id
                // is still saved.
                this.changed.set(true);
            }
            // Saved only after the loop: a JSONException on any record, such as a missing title,
            // skips this line, so the records before it stay applied while the saved id stays as
            // it was.
            this.loader.preferences.putString("MessageLoader", "messageLogId", Integer.toString(this.response.getJSONObject("data").getInt("messageLogId")));
        } catch (JSONException ignored) {
        }
    }
}
