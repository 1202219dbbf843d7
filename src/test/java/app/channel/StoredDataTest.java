/*
 * Tests, under Robolectric against the test server, data the app keeps in storage. Preferences
 * move from the old shared-preferences file into the database-backed store, messages load and are
 * marked read through the server's change log, and reminders are stored and then fired as toasts
 * in order of start. Database reads go through ChannelDataTest's off helper because the app does
 * that work off the main thread, and the account's server-side messages are changed only while
 * holding the server's lock.
 */
package app.channel;

import static app.channel.ChannelDataTest.login;
import static app.channel.ChannelDataTest.off;
import static app.channel.ChannelDataTest.offDo;
import static app.channel.ChannelDataTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import app.core.AppContext;
import app.dispatch.TaskDispatcher;
import app.program.Event;
import app.program.MediaItem;
import app.tasks.Task;
import app.tv.screens.MainFragment;
import br.tv.ole.oletv.MainActivity;
import host.Host;
import model.Channel;
import server.Account;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoredDataTest {
    @BeforeClass
    public static void start() {
        Host.startServer();
    }

    /**
     * Reads the raw stored text for a key of the "Setup" section straight from the cache table,
     * bypassing the preference store.
     */
    static String storedValue(AppContext app, String key) throws Exception {
        return off(() -> app.database.storageCache().find("Setup", key).value);
    }

    @Test
    public void oldPreferencesMoveIntoTheStoreOnceAndPutStringStores() throws Exception {
        // Taken before launch, so the old file can be filled before the app starts and moves it
        // into the store.
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        SharedPreferences setup = app.getSharedPreferences("Setup", 0);
        // commit writes synchronously, so the values are in the file when the app starts.
        setup.edit().putInt("videoQuality", 2).putBoolean("subtitleActive", true).commit();
        Host.launch();
        // The old file is emptied once its values are in the store; the int 2 comes back as the
        // string "2".
        until(() -> setup.getAll().isEmpty());
        assertEquals("2", app.preferenceStore.getString("Setup", "videoQuality", null));
        assertTrue(app.preferenceStore.getBoolean("Setup", "subtitleActive", false));
        // The boolean is stored as the text "true".
        assertEquals("true", storedValue(app, "subtitleActive"));
        // Stored from the main thread: off it, through TaskDispatcher kind 2 and CacheTask.
        app.preferenceStore.putString("Setup", "videoQuality", "1");
        // The write is asynchronous, so poll up to 50 settle steps until the stored value changes.
        for (int i = 0; i < 50 && !"1".equals(storedValue(app, "videoQuality")); i++) {
            Host.settle(100);
        }
        assertEquals("1", storedValue(app, "videoQuality"));
        // A later load finds the store filled: the old file is neither read nor emptied.
        setup.edit().putInt("videoQuality", 3).commit();
        // TaskDispatcher kind 1 runs the load again; with the store already filled, the old file's
        // 3 must not be imported.
        offDo(new TaskDispatcher(app.preferenceStore, 1, null));
        assertEquals("1", app.preferenceStore.getString("Setup", "videoQuality", null));
        // The old file still holds 3, so it was neither read nor emptied again.
        assertEquals(3, setup.getInt("videoQuality", 0));
    }

    @Test
    public void messagesLoadAndMarkRead() throws Exception {
        Account ana = Host.server.accounts.get("ana");
        JSONObject added;
        synchronized (Host.server) {
            // An unread message (readTime 0) whose log id is one above the account's last.
            added = new JSONObject().put("id", 99).put("title", "Aviso").put("content", "Novo").put("sentAt", System.currentTimeMillis()).put("readTime", 0L).put("logId", ++ana.messageLogId);
            ana.messages.add(added);
        }
        try {
            AppContext app = (AppContext) login().getApplication();
            MessageLoader loader = app.messageLoader;
            int unread = 0;
            // Unread means readTime 0, the same rule the loader's unread count is checked against.
            for (JSONObject message : ana.messages) {
                unread += message.getLong("readTime") == 0L ? 1 : 0;
            }
            assertEquals(ana.messages.size(), loader.items.size());
            assertEquals(unread, loader.unreadCount);
            // The loader stores the server's latest log id as text.
            assertEquals(Integer.toString(ana.messageLogId), app.preferenceStore.getString("MessageLoader", "messageLogId", null));
            // The newest message is first.
            assertEquals(99L, loader.items.get(0).id);
            // Task kind 6 marks the message read: the local count drops at once, while the
            // server's readTime is set later, hence the polling.
            offDo(new Task(loader, 6, loader.items.get(0)));
            assertEquals(unread - 1, loader.unreadCount);
            until(() -> added.optLong("readTime") > 0L);
            // The server's log now holds the change; fetching it keeps the message read.
            offDo(new RunnableTask(ana.messageLogId, 0, loader));
            // The count stays at one fewer, not lowered a second time, and the stored log id
            // matches the server's.
            assertEquals(unread - 1, loader.unreadCount);
            assertEquals(Integer.toString(ana.messageLogId), app.preferenceStore.getString("MessageLoader", "messageLogId", null));
        } finally {
            synchronized (Host.server) {
                ana.messages.remove(added);
            }
        }
    }

    static Event event(Channel channel, long start) {
        // A one-minute programme titled "P" plus the channel id, wrapped as an event with the same
        // times.
        MediaItem item = new MediaItem(channel, start, start + 60000L, "P" + channel.id, "", "L");
        return new Event(item, start, start + 60000L, item.title, "", "L", "", "", "", "", "", "", "");
    }

    @Test
    public void remindersFireInOrderOfStartAndRemovedOnesDoNot() throws Exception {
        Activity activity = login();
        AppContext app = (AppContext) activity.getApplication();
        ((MainActivity) activity).enterFullscreen();
        Host.settle(800);
        ReminderScheduler scheduler = ((MainFragment) ((MainActivity) activity).videoFragment).reminderScheduler;
        // The scheduler's thread must be running once fullscreen has settled, or no reminder would
        // fire.
        assertTrue(scheduler.thread.get() != null);
        long now = System.currentTimeMillis();
        // Starts are 4, 2 and 3 seconds ahead, added out of order, so toasts must follow start
        // time rather than order of adding.
        Event late = event(app.channelLoader.getChannel(1), now + 4000L);
        Event early = event(app.channelLoader.getChannel(2), now + 2000L);
        Event removed = event(app.channelLoader.getChannel(3), now + 3000L);
        for (Event event : new Event[] {late, early, removed}) {
            offDo(new ReminderTask(scheduler, event, 0));
        }
        assertEquals(3, (int) off(() -> app.database.reminderDao().getAll().size()));
        // Removed before its start, so its toast never appears.
        offDo(new ReminderRemoveTask(scheduler, removed, 0));
        // Channel 2's reminder, due first, gives the first toast; channel 1's gives the second,
        // and channel 3's none.
        until(() -> ShadowToast.shownToastCount() == 1);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("002 Canal Dois"));
        until(() -> ShadowToast.shownToastCount() == 2);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("001 Canal Um"));
        // Fired and removed reminders leave no rows.
        assertEquals(0, (int) off(() -> app.database.reminderDao().getAll().size()));
    }
}
