/*
 * Keeps the channel lists in memory and reports them to registered listeners. reloadChannels reads
 * every channel and group from the database and builds fresh lookup maps, a favorites list, a
 * pinned set and up to ten recent channels, then swaps them into the fields and sets loaded.
 * requestChannelIds sends a schedule request whose reply is handled by ScheduleCallback.
 * parseSchedule turns a JSON schedule into a linked chain of programs on a channel and calls
 * onChanged on each listener. ChannelRefreshThread repeats the request about once an hour until
 * cancelRefresh stops it.
 */
package app.channel;

import android.annotation.SuppressLint;

import api.ApiClient;
import app.core.AppContext;
import model.Channel;
import model.ChannelGroup;
import app.program.MediaItem;
import app.sort.ChannelComparator;
import util.IdGenerator;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelLoader {
    public final Semaphore loadLock = new Semaphore(1);
    /**
     * The wrapper guards only single calls, so iteration in parseSchedule and the
     * register-then-deliver step in addListener still lock the list explicitly.
     */
    public final List<ChannelListener> listeners = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds the running refresh thread, or null. Its monitor is also the object that thread waits
     * on, so cancelRefresh can wake it with notify.
     */
    public final AtomicReference<ChannelRefreshThread> refreshThread = new AtomicReference<>();
    public boolean loaded = false;
    public TreeMap<Integer, Channel> channelsById = new TreeMap<>();
    public TreeMap<String, Channel> channelsByName = new TreeMap<>();
    public TreeSet pinnedChannels;
    public TreeMap<String, Channel> hiddenChannels;
    public TreeMap<Integer, ChannelGroup> groupsById;
    public ArrayList channelList;
    public final LinkedList<Channel> recentChannels;
    public final AppContext context;
    public final PreferenceStore preferences;

    public interface ChannelListener {
        void onChanged();

        void onStopped();

        void onListLoaded(ArrayList<Channel> recent);

        void onChannelUpdated(Channel channel);

        void onChannelsLoaded(ArrayList<Channel> channels, ArrayList<Channel> hidden, ArrayList<ChannelGroup> groups);
    }

    public static final class ChannelRefreshThread extends Thread {
        public boolean running = true;
        public final ChannelLoader loader;

        public ChannelRefreshThread(ChannelLoader channelLoader) {
            this.loader = channelLoader;
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public final void run() {
            while (this.running) {
                // Wait until past the next full hour, plus five minutes and a random offset
                long delay = 3600000L - System.currentTimeMillis() % 3600000L + 300000L
                        + (long) (Math.random() * 1.5E06);
                // Example: at 14 minutes past the hour the wait is 46 plus 5 minutes, plus up to
                // 25 minutes more, since 1.5E06 ms is 25 minutes.
                if (delay > 0L) {
                    // Waiting on the shared monitor lets cancelRefresh cut the sleep short.
                    // running is checked again after waking, so a cancelled thread sends no
                    // request.
                    synchronized (this.loader.refreshThread) {
                        try {
                            this.loader.refreshThread.wait(delay);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
                if (this.running) {
                    this.loader.requestChannelIds();
                }
            }
        }
    }

    public ChannelLoader(AppContext appContext) {
        this.pinnedChannels = new TreeSet<>(new ItemComparator(0));
        this.hiddenChannels = new TreeMap<>();
        this.groupsById = new TreeMap<>();
        this.channelList = new ArrayList<>();
        this.recentChannels = new LinkedList<>();
        this.context = appContext;
        this.preferences = appContext.preferenceStore;
    }

    /**
     * Registers under the list lock and at once delivers copies of the current visible channels,
     * hidden channels, groups and recent list, so a late listener starts from the last load.
     */
    public final void addListener(ChannelListener channelListener) {
        synchronized (this.listeners) {
            this.listeners.add(channelListener);
            channelListener.onChannelsLoaded(new ArrayList<>(this.channelsByName.values()), new ArrayList<>(this.hiddenChannels.values()), new ArrayList<>(this.groupsById.values()));
            channelListener.onListLoaded(new ArrayList<>(this.recentChannels));
        }
    }

    /**
     * Everything is built in local collections and assigned to the fields only at the end, so the
     * old lists stay in place until the new ones are complete. A channel whose name repeats an
     * earlier one replaces it in the by-name maps but keeps its own entry in byId.
     */
    @SuppressLint("ApplySharedPref")
    public final void reloadChannels(boolean reportProgress) {
        TreeMap<Integer, Channel> byId = new TreeMap<>();
        TreeMap<String, Channel> byName = new TreeMap<>();
        TreeMap<String, Channel> hidden = new TreeMap<>();
        ArrayList favorites = new ArrayList<>();
        ArrayList recent = new ArrayList<>();
        TreeSet pinned = new TreeSet<>(new ChannelComparator(1));
        TreeMap categories = new TreeMap<>();
        List channels = this.context.database.channelDao().getAll();
        StringBuilder builder = new StringBuilder();
        int count = 0;
        for (Channel channel : (List<Channel>) channels) {
            count++;
            builder.append(channel.toString());
            byId.put(channel.id, channel);
            if (channel.isHidden()) {
                hidden.put(channel.name, channel);
            } else {
                byName.put(channel.name, channel);
            }
            if (channel.flagged) {
                pinned.add(channel);
            }
            Set category = (SortedSet) categories.get(channel.genre);
            if (category == null) {
                category = new TreeSet<>(new ItemComparator(3));
                categories.put(channel.genre, category);
            }
            category.add(channel);
            if (channel.favorite) {
                favorites.add(channel);
            }
            // Recent candidates exclude restricted and hidden channels and any channel with
            // refreshRequestedAt of 0 or less.
            if (!channel.isRestricted() && !channel.isHidden() && channel.refreshRequestedAt > 0L) {
                recent.add(channel);
            }
            // Progress is reported after each channel as (done, total), e.g. (3, 120) after the
            // third of 120 channels.
            if (reportProgress) {
                this.context.onLoadProgress(count, channels.size());
            }
        }
        requestChannelIds();
        String content = builder.toString();
        String hash;
        if (content != null) {
            try {
                hash = Md5.hex(content.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                hash = null;
            }
        } else {
            hash = null;
        }
        this.preferences.getString("ChannelLoader", "channelsHash", null);
        if (hash != null && !hash.equals(this.preferences.getString("ChannelLoader", "channelsHash", null))) {
            this.preferences.putString("ChannelLoader", "channelsHash", null);
        }
        // Link the visible channels into a ring ordered by name
        Map.Entry<String, Channel> lastEntry = byName.lastEntry();
        // The walk starts from the last channel, so the ring closes. For names A, B, C it sets
        // A.previous = C and C.next = A, then A.next = B and so on. A single channel points to
        // itself both ways.
        if (lastEntry != null) {
            Channel previous = lastEntry.getValue();
            for (Channel channel : byName.values()) {
                channel.previous = previous;
                previous.next = channel;
                previous = channel;
            }
        }
        List groups = this.context.database.groupDao().getAll();
        TreeMap<Integer, ChannelGroup> groupMap = new TreeMap<>();
        for (ChannelGroup group : (List<ChannelGroup>) groups) {
            groupMap.put(group.id, group);
        }
        this.groupsById = groupMap;
        this.channelsById = byId;
        this.channelsByName = byName;
        this.hiddenChannels = hidden;
        this.channelList = favorites;
        this.pinnedChannels = pinned;
        // ChannelComparator(2) orders the candidates, and the loop drops entries from the end so
        // only the first ten remain.
        Collections.sort(recent, new ChannelComparator(2));
        while (recent.size() > 10) {
            recent.remove(recent.size() - 1);
        }
        // recentChannels is final and shared, so it is refilled in place under its own lock rather
        // than replaced.
        synchronized (this.recentChannels) {
            this.recentChannels.clear();
            this.recentChannels.addAll(recent);
        }
        this.loaded = true;
    }

    public final void addToRecentAsync(Channel channel) {
        new Thread(new ChannelRefreshTask(this, channel, 1)).start();
    }

    public final void removeListener(ChannelListener channelListener) {
        synchronized (this.listeners) {
            this.listeners.remove(channelListener);
        }
    }

    public final void cancelRefresh() {
        // Holding the monitor is required for notify. The flag is cleared first so the woken
        // thread leaves its loop instead of sending another request.
        synchronized (this.refreshThread) {
            if (this.refreshThread.get() != null) {
                this.refreshThread.get().running = false;
                this.refreshThread.notify();
                this.refreshThread.set(null);
            }
        }
    }

    /**
     * The reply goes to ScheduleCallback rather than back to this method. The request is built
     * with IdGenerator.get(30) and carries channelId 0.
     */
    public final void requestChannelIds() {
        ApiClient apiClient = this.context.apiClient;
        String generate = IdGenerator.get(30);
        ApiClient.Request request = apiClient.new Request(generate);
        request.putInt(0, "channelId");
        request.send(new ScheduleCallback(this));
    }

    /**
     * Programs whose end is at or before now are skipped, and the rest are chained in array order.
     * The first becomes the channel's schedule, which is null when the array is empty or every
     * program has ended. A JSONException from a missing field stops the method before setSchedule,
     * leaving the old schedule in place and notifying no listener.
     */
    public final void parseSchedule(Channel channel, JSONArray records) throws JSONException {
        int length = records.length();
        MediaItem first = null;
        MediaItem previous = null;
        for (int i = 0; i < length; i++) {
            JSONObject record = records.getJSONObject(i);
            long end;
            MediaItem mediaItem = new MediaItem(channel, record.getLong("start"), end = record.getLong("end"), record.getString("title"), record.getString("titleComplement"), record.getString("rating"));
            if (!(end <= System.currentTimeMillis())) {
                if (first == null) {
                    first = mediaItem;
                }
                if (previous != null) {
                    previous.next = mediaItem;
                    mediaItem.previous = previous;
                }
                previous = mediaItem;
            }
        }
        channel.setSchedule(first);
        synchronized (this.listeners) {
            for (ChannelListener channelListener : this.listeners) {
                channelListener.onChanged();
            }
        }
    }

    /**
     * Returns null when no channel has that id.
     */
    public final Channel getChannel(int i) {
        return this.channelsById.get(i);
    }
}
