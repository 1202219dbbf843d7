/*
 * Reloads the message list from the database and counts messages with readTime 0 as unread. It
 * then stores the list and the count, sets loaded and calls notifyChanged on the app context.
 */
package app.channel;

import java.util.ArrayList;
import java.util.List;

import app.core.AppContext;

import app.model.Message;

public final class MessageLoader {
    public final AppContext context;
    public int unreadCount = 0;
    public List<Message> items = new ArrayList<>();
    public boolean loaded = false;
    public final PreferenceStore preferences;

    public MessageLoader(AppContext appContext) {
        this.context = appContext;
        this.preferences = appContext.preferenceStore;
    }

    public final void reload() {
        AppContext appContext = this.context;
        List messages = appContext.database.messageDao().getAll();
        int unread = 0;
        for (Message message : (List<Message>) messages) {
            if (message.readTime == 0L) {
                unread++;
            }
        }
        // The count is finished before either field changes, so items and unreadCount are assigned
        // back to back.
        this.items = messages;
        this.unreadCount = unread;
        this.loaded = true;
        appContext.notifyChanged();
    }
}
