/*
 * Tests, under Robolectric against the local test server, how the channel loader downloads, stores
 * and links channels. A login fills the database and the stored hash, and a sync with the
 * announced hash downloads only when that hash differs from the stored one. Recents and programme
 * refreshes follow play and the refresh thread. Every test logs in through loginCounting, which
 * wraps the shared channel-list handler to count downloads. The server's data and request table
 * outlive a test, so restoreServer puts back the seeded data and the plain handler after each one.
 */
package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import api.ApiClientHolder;
import app.core.AppContext;
import app.program.MediaItem;
import app.tv.screens.MainFragment;
import base.BaseActivity;
import br.com.maxvibe.oletv.R;
import host.Host;
import model.Channel;
import server.BackendServer;
import server.ChannelRequests;
import util.IdGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelDataTest {
    /**
     * Name under which the server answers the channel-list request; tests swap its handler to
     * count or alter replies.
     */
    static final String LIST = IdGenerator.get(26);
    /**
     * The server data as JSON text, taken once before any test, so each test can start again from
     * a copy.
     */
    static String seed;
    Activity activity;
    AppContext app;
    ChannelLoader loader;
    /**
     * Times the channel list was served after loginCounting wrapped the handler; stays 0 when a
     * sync reuses stored channels.
     */
    final AtomicInteger downloads = new AtomicInteger();
    /**
     * One entry per onChannelsLoaded call: the list size followed by the first channel's name, as
     * in "9Canal Adulto".
     */
    final List<String> loaded = new ArrayList<>();

    @BeforeClass
    public static void start() {
        Host.startServer();
        seed = Host.server.data.toString();
    }

    @After
    public void restoreServer() throws Exception {
        // Parsed anew from the seed, so channels or shows a test edited do not leak into the next
        // test.
        Host.server.data = new JSONObject(seed);
        // Replaces any wrapper installed by loginCounting or a test with the plain handler;
        // otherwise counts and broken replies would carry over.
        Host.server.requests.put(LIST, (s, p) -> ChannelRequests.channelList(Host.server));
    }

    /** Logs in as ana from the start screen; waits for the channels, programmes and messages. */
    static Activity login() throws Exception {
        Activity activity = Host.launch();
        Host.settle(300);
        Host.act(activity, "type:username=ana");
        Host.act(activity, "type:password=ana12345");
        Host.act(activity, "click:buttonLogin");
        AppContext app = (AppContext) activity.getApplication();
        // Login counts as finished only once the API client is active, messages are loaded, all 12
        // channels are known and channel 12 already has a current programme.
        until(() -> app.apiHolder.state == ApiClientHolder.PlayerState.ACTIVE && app.messageLoader.loaded
                && app.channelLoader.channelsById.size() == 12 && app.channelLoader.getChannel(12).schedule != null);
        return activity;
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // At most 150 settle steps; the final assert turns a condition never reached into a
        // failure instead of a hang.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Host.settle(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Runs off the main thread, as the app does its database work, and waits for the result. */
    static <T> T off(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        // FutureTask.get waits for the thread and rethrows anything the work threw inside an
        // ExecutionException, so failures there fail the test.
        return task.get();
    }

    static void offDo(Runnable work) throws Exception {
        // Wraps the Runnable as a Callable returning null so it shares off's thread and error
        // handling.
        off(() -> {
            work.run();
            return null;
        });
    }

    void loginCounting() throws Exception {
        this.activity = login();
        this.app = (AppContext) this.activity.getApplication();
        this.loader = this.app.channelLoader;
        // Installed after login, so the login's own download is not counted; the wrapper only
        // counts and then delegates to the handler it replaced.
        BackendServer.Request list = Host.server.requests.get(LIST);
        Host.server.requests.put(LIST, (s, p) -> {
            this.downloads.incrementAndGet();
            return list.answer(s, p);
        });
    }

    String announced() throws Exception {
        // Read from a freshly built channel-list reply, so it reflects any edit the test has made
        // to the server data.
        return ChannelRequests.channelList(Host.server).getJSONObject("data").getString("hash");
    }

    String stored() {
        // Null when the loader has stored no hash.
        return this.app.preferenceStore.getString("ChannelLoader", "channelsHash", null);
    }

    /** ChannelSyncTask kind 0 with the hash the server announces; the listener notes what it is given. */
    void sync(ChannelLoader loader) throws Exception {
        // Only onChannelsLoaded records anything; the other callbacks do nothing.
        loader.addListener(new ChannelLoader.ChannelListener() {
            public void onChanged() {}
            public void onStopped() {}
            public void onChannelUpdated(Channel channel) {}
            public void onListLoaded(ArrayList<Channel> list) {}
            public void onChannelsLoaded(ArrayList<Channel> list, ArrayList<Channel> hidden, ArrayList<model.ChannelGroup> groups) {
                ChannelDataTest.this.loaded.add(list.size() + (list.isEmpty() ? "" : list.get(0).name));
            }
        });
        // Runs the sync off the main thread and waits for it, so the test can check downloads and
        // recorded loads right after.
        offDo(new ChannelSyncTask(loader, announced(), false));
    }

    JSONArray serverChannels() throws Exception {
        return Host.server.data.getJSONArray("channels");
    }

    @Test
    public void loginDownloadsChannelsGroupsAndHash() throws Exception {
        loginCounting();
        assertEquals(12, (int) off(() -> this.app.database.channelDao().getAll().size()));
        assertEquals("Adulto", off(() -> this.app.database.groupDao().getAll().get(1).name));
        assertEquals(announced(), stored());
        // Several channels: a ring of the visible ones in number order.
        assertSame(this.loader.getChannel(9), this.loader.getChannel(1).previous);
        assertSame(this.loader.getChannel(2), this.loader.getChannel(1).next);
        assertSame(this.loader.getChannel(1), this.loader.getChannel(9).next);
    }

    @Test
    public void hashDecidesWhetherTheListIsDownloaded() throws Exception {
        loginCounting();
        // The program starting again: the stored channels give the stored hash, nothing is downloaded.
        ChannelLoader restarted = new ChannelLoader(this.app);
        // A new loader holds nothing in memory, so it reads channels from the database and
        // compares their hash with the stored one.
        sync(restarted);
        assertEquals(0, this.downloads.get());
        // Two loads: first an empty list, then the 9 visible channels, with "Canal Adulto" first.
        assertEquals("[0, 9Canal Adulto]", this.loaded.toString());
        // The server's list changed: downloaded, channel 8 deleted, channel 1 renamed.
        serverChannels().remove(7);
        serverChannels().getJSONObject(0).put("name", "Canal Novo");
        this.loaded.clear();
        sync(this.loader);
        assertEquals(1, this.downloads.get());
        // The stored 9 are loaded first, then the downloaded 8 visible ones, headed by the renamed
        // channel 1.
        assertEquals("[9Canal Um, 8Canal Novo]", this.loaded.toString());
        assertEquals(announced(), stored());
        // Eleven rows remain: the deleted channel's row is removed from the database, not kept.
        assertEquals(11, (int) off(() -> this.app.database.channelDao().getAll().size()));
        assertEquals("Canal Novo", off(() -> this.app.database.channelDao().getAll().get(0).name));
    }

    @Test
    public void jsonErrorMidwayLeavesNoHashSoTheNextSyncDownloadsAgain() throws Exception {
        loginCounting();
        serverChannels().getJSONObject(0).put("name", "Canal Novo");
        BackendServer.Request list = Host.server.requests.get(LIST);
        Host.server.requests.put(LIST, (s, p) -> {
            JSONObject reply = list.answer(s, p);
            // Dropping a field from the seventh record makes the reply fail to parse partway
            // through the download.
            reply.getJSONArray("records").getJSONObject(6).remove("hasCatchUp");
            return reply;
        });
        sync(this.loader);
        // No hash is stored after the failed parse, so the next sync cannot match and must
        // download again.
        assertNull(stored());
        Host.server.requests.put(LIST, list);
        sync(this.loader);
        // Both syncs downloaded; the second, given the intact reply, stores the announced hash.
        assertEquals(2, this.downloads.get());
        assertEquals(announced(), stored());
    }

    @Test
    public void oneChannelLinksToItselfAndLeftGroupsAreDeleted() throws Exception {
        loginCounting();
        JSONObject only = serverChannels().getJSONObject(3);
        // The server now offers only the fourth record, channel 4.
        Host.server.data.put("channels", new JSONArray().put(only));
        sync(this.loader);
        Channel channel = this.loader.getChannel(4);
        assertSame(channel, channel.next);
        assertSame(channel, channel.previous);
        // The groups left with no channel are deleted, leaving one group and one channel row.
        assertEquals(1, (int) off(() -> this.app.database.groupDao().getAll().size()));
        assertEquals(1, (int) off(() -> this.app.database.channelDao().getAll().size()));
    }

    @Test
    public void programmesPerChannelForAllHourlyAndDetails() throws Exception {
        loginCounting();
        long now = System.currentTimeMillis();
        for (Channel channel : this.loader.channelsById.values()) {
            // Every channel's current programme covers now: start inclusive, end exclusive.
            assertTrue(channel.schedule.start <= now && now < channel.schedule.end);
        }
        // A show changed on channel 2: its epgHash changes, and only its programmes are asked for.
        serverChannels().getJSONObject(1).getJSONArray("shows").getJSONObject(1).put("title", "Gols da Rodada");
        sync(this.loader);
        Channel two = this.loader.getChannel(2);
        // The renamed show may be the current programme or the one after it, depending on the time
        // of the run.
        until(() -> two.schedule.title.equals("Gols da Rodada") || two.schedule.next != null && two.schedule.next.title.equals("Gols da Rodada"));
        // The hourly refresh, woken early, asks for every channel's programmes.
        Channel three = this.loader.getChannel(3);
        // Cleared so the test can see the refresh thread fill it again.
        three.setSchedule(null);
        // notify must be called while holding the thread object's monitor, or it throws
        // IllegalMonitorStateException.
        synchronized (this.loader.refreshThread) {
            this.loader.refreshThread.notify();
        }
        until(() -> three.schedule != null);
        // Programme details: the reply becomes an Event the player screen shows as its synopsis.
        MainFragment fragment = (MainFragment) ((BaseActivity) this.activity).videoFragment;
        MediaItem item = three.schedule;
        // Asks for details of channel 3's current programme by channel id and start; the reply
        // goes through ResponseHandler kind 1 with the item to the main fragment.
        this.app.apiClient.newRequest("program_details").putInt(3, "channelId").putLong(item.start, "start")
                .send(new ResponseHandler(new ChannelService(fragment.handler, fragment), 1, item));
        // A visible synopsis shows the reply reached the screen, and its title must be the
        // programme's.
        until(() -> fragment.synopsisView.getVisibility() == View.VISIBLE);
        assertEquals(item.title, ((TextView) fragment.synopsisView.findViewById(R.id.synopsisTitle)).getText().toString());
    }

    @Test
    public void channelLeftAfterFiveSecondsBecomesRecent() throws Exception {
        loginCounting();
        MainFragment fragment = (MainFragment) ((BaseActivity) this.activity).videoFragment;
        Channel one = this.loader.getChannel(1);
        Channel two = this.loader.getChannel(2);
        fragment.player.setCurrentMedia(one);
        // Moves the start of play back six seconds, past the five-second threshold, without
        // waiting.
        one.lastPlayedAt -= 6000L;
        fragment.player.setCurrentMedia(two);
        // Leaving channel 1 for channel 2 puts 1 at the head of the recents, asynchronously, so
        // the test polls for it.
        until(() -> one.equals(this.loader.recentChannels.peekFirst()));
        // Kept across a reload through the stored field; removed for good by kind 0.
        offDo(() -> this.loader.reloadChannels(false));
        assertEquals("[" + one + "]", this.loader.recentChannels.toString());
        // ChannelRefreshTask kind 0 on channel 1 removes it from the stored recents, so the next
        // reload brings none back.
        offDo(new ChannelRefreshTask(this.loader, this.loader.getChannel(1), 0));
        offDo(() -> this.loader.reloadChannels(false));
        assertTrue(this.loader.recentChannels.isEmpty());
    }

    @Test
    public void recentsKeepTenAndOnlyChannelsPlayedFiveSeconds() throws Exception {
        loginCounting();
        // Left before 5 s of play: not recent.
        Channel one = this.loader.getChannel(1);
        // Its play starts now, so it has played less than five seconds and adding it is refused.
        one.lastPlayedAt = System.currentTimeMillis();
        this.loader.addToRecentAsync(one);
        // Eleven new channels, one more than the limit of ten, so the first one added is evicted.
        for (int i = 0; i < 11; i++) {
            Channel channel = new Channel();
            channel.id = 100 + i;
            channel.number = "1" + i;
            channel.genreType = "TV";
            this.loader.addToRecentAsync(channel);
        }
        until(() -> this.loader.recentChannels.size() == 10);
        // An extra settle, so a late add of channel 1 would show up before the check.
        Host.settle(300);
        assertTrue(this.loader.recentChannels.size() == 10 && !this.loader.recentChannels.contains(one));
        // Moving a listed channel evicts none.
        Channel listed = this.loader.recentChannels.getLast();
        List<Channel> before = new ArrayList<>(this.loader.recentChannels);
        this.loader.addToRecentAsync(listed);
        until(() -> listed.equals(this.loader.recentChannels.peekFirst()));
        assertTrue(this.loader.recentChannels.containsAll(before) && this.loader.recentChannels.size() == 10);
    }
}
