/*
 * Applies a downloaded channel list to the local database and fills the caller's fresh collections
 * from it. run walks the records in order, updating or inserting each channel, optionally
 * requesting its programme data, and sorting it into the maps and sets given to the constructor.
 * Afterwards it deletes stored channels and groups the list no longer names, links the named
 * channels into a ring and stores the list hash. The constructor only copies its arguments, so the
 * caller owns the collections, and any JSONException ends run quietly with the hash unsaved.
 */
package app.channel;

import api.ApiClient;
import model.Channel;
import model.ChannelGroup;
import util.IdGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelListUpdate implements Runnable {
    public final ChannelLoader loader;
    public final JSONArray records;
    /**
     * When true, progress is reported per record, channel ids are requested at the end, and no
     * per-channel programme request is sent.
     */
    public final boolean fullReload;
    public final List catchUpChannels;
    public final TreeMap groupNames;
    public final TreeMap channelsById;
    /**
     * Receives the channels whose isNumbered() is true, keyed by number; every other channel goes
     * into channelsByName instead.
     */
    public final TreeMap hiddenChannels;
    public final TreeMap channelsByName;
    public final SortedSet pinnedChannels;
    public final TreeMap channelsByGenre;
    public final TreeMap groupsById;
    public final String channelsHash;

    public ChannelListUpdate(ChannelLoader channelLoader, JSONArray jSONArray, boolean bl, ArrayList list, TreeMap treeMap, TreeMap treeMap2, TreeMap treeMap3, TreeMap treeMap4, TreeSet treeSet, TreeMap treeMap5, TreeMap treeMap6, String string) {
        this.loader = channelLoader;
        this.records = jSONArray;
        this.fullReload = bl;
        this.catchUpChannels = list;
        this.groupNames = treeMap;
        this.channelsById = treeMap2;
        this.hiddenChannels = treeMap3;
        this.channelsByName = treeMap4;
        this.pinnedChannels = treeSet;
        this.channelsByGenre = treeMap5;
        this.groupsById = treeMap6;
        this.channelsHash = string;
    }

    @Override
    public final void run() {
        ChannelLoader loader = this.loader;
        JSONArray records = this.records;
        boolean fullReload = this.fullReload;
        List catchUpChannels = this.catchUpChannels;
        TreeMap groupNames = this.groupNames;
        TreeMap channelsById = this.channelsById;
        TreeMap hiddenChannels = this.hiddenChannels;
        TreeMap channelsByName = this.channelsByName;
        Set pinnedChannels = this.pinnedChannels;
        TreeMap channelsByGenre = this.channelsByGenre;
        TreeMap groupsById = this.groupsById;
        String channelsHash = this.channelsHash;
        int index = 0;
        try {
            for (; index < records.length(); index++) {
                JSONObject record = records.getJSONObject(index);
                // A null result means the record is new and is inserted below rather than updated.
                Channel channel = loader.getChannel(record.getInt("id"));
                boolean epgChanged = true;
                String iconId = null;
                if (channel != null) {
                    channel.number = record.getString("number");
                    channel.name = record.getString("name");
                    channel.genre = record.getJSONObject("genre").getString("name");
                    channel.genreType = record.getJSONObject("genre").getString("type");
                    channel.classification = record.getJSONObject("genre").getString("classification");
                    channel.hasCatchUp = record.getBoolean("hasCatchUp");
                    channel.hasStartOver = record.getBoolean("hasStartOver");
                    String epgHash = record.getString("epgHash");
                    // epgChanged stays true unless the stored and received hashes match, both null
                    // or equal strings; a new channel always keeps it true.
                    if (!(epgHash == null && channel.epgHash == null || epgHash != null && epgHash.equals(channel.epgHash))) {
                        channel.epgHash = record.getString("epgHash");
                    } else {
                        epgChanged = false;
                    }
                    // An existing icon is replaced only by a non-null id that differs from the
                    // current one; a null iconId in the record leaves the old icon in place.
                    if (!record.isNull("iconId") && !record.getString("iconId").equals(channel.icon)) {
                        if (!record.isNull("iconId")) {
                            iconId = record.getString("iconId");
                        }
                        channel.setIcon(iconId);
                    }
                    loader.context.database.channelDao().update(channel);
                } else {
                    channel = new Channel();
                    channel.id = record.getInt("id");
                    channel.number = record.getString("number");
                    channel.name = record.getString("name");
                    channel.genre = record.getJSONObject("genre").getString("name");
                    channel.genreType = record.getJSONObject("genre").getString("type");
                    channel.classification = record.getJSONObject("genre").getString("classification");
                    if (!record.isNull("iconId")) {
                        iconId = record.getString("iconId");
                    }
                    channel.setIcon(iconId);
                    channel.hasCatchUp = record.getBoolean("hasCatchUp");
                    channel.hasStartOver = record.getBoolean("hasStartOver");
                    channel.epgHash = record.getString("epgHash");
                    loader.context.database.channelDao().insert(channel);
                }
                // During incremental updates each channel whose programme hash changed, including
                // each new one, gets its own request carrying channelId, answered through a
                // ResponseHandler built with 0 and the channel.
                if (!fullReload && epgChanged) {
                    ApiClient apiClient = loader.context.apiClient;
                    String path = IdGenerator.get(30);
                    ApiClient.Request request = apiClient.new Request(path);
                    request.putInt(channel.id, "channelId");
                    request.send(new ResponseHandler(loader, 0, channel));
                }
                if (channel.hasCatchUp) {
                    catchUpChannels.add(channel);
                }
                // Groups are keyed by the genre's startNumber; the first non-numbered channel seen
                // for a startNumber names the group, and later ones with the same key do not
                // overwrite it.
                int startNumber = record.getJSONObject("genre").getInt("startNumber");
                if (!channel.isNumbered() && !groupNames.containsKey(startNumber)) {
                    groupNames.put(startNumber, channel.genre);
                }
                channelsById.put(channel.id, channel);
                // Keys are number strings, so a later record with the same number replaces the
                // earlier channel in either map, while channelsById keeps both.
                if (channel.isNumbered()) {
                    hiddenChannels.put(channel.number, channel);
                } else {
                    channelsByName.put(channel.number, channel);
                }
                if (channel.flagged) {
                    pinnedChannels.add(channel);
                }
                // The set is created on first use of a genre. TreeSet treats a comparator result
                // of 0 as a duplicate, so a second channel with the same number in one genre is
                // not added.
                Set genreChannels = (SortedSet) channelsByGenre.get(channel.genre);
                if (genreChannels == null) {
                    genreChannels = new TreeSet<>(new ItemComparator(2));
                    channelsByGenre.put(channel.genre, genreChannels);
                }
                genreChannels.add(channel);
                if (fullReload) {
                    // The index is zero-based, so the last call for 50 records passes 49 and 50.
                    loader.context.onProgress(index, records.length());
                }
            }
            if (fullReload) {
                loader.requestChannelIds();
            }
            // Remove channels that are no longer in the list
            for (Channel existing : loader.channelsById.values()) {
                // Deletion is decided against the ids collected in this run; a deleted channel
                // also leaves the recent list under that list's lock, the same lock
                // ChannelRefreshTask holds while editing it.
                if (!channelsById.containsKey(existing.id)) {
                    loader.context.database.channelDao().delete(existing);
                    synchronized (loader.recentChannels) {
                        loader.recentChannels.remove(existing);
                    }
                }
            }
            // Link the channels into a circular list ordered by number
            Map.Entry entry = channelsByName.lastEntry();
            // Starting with the last entry as previous makes the first channel point back to it:
            // with numbers "1", "2", "3", channel 3's next is 1 and 1's previous is 3, and a
            // single channel links to itself. Order is by string comparison, so "10" comes before
            // "9".
            if (entry != null) {
                Channel previous = (Channel) entry.getValue();
                for (Channel channel : (Collection<Channel>) channelsByName.values()) {
                    channel.previous = previous;
                    previous.next = channel;
                    previous = channel;
                }
            }
            for (ChannelGroup group : loader.groupsById.values()) {
                // Stored group ids are startNumbers, so a group is deleted when no non-numbered
                // channel in this list carried that startNumber.
                if (!groupNames.containsKey(group.id)) {
                    loader.context.database.groupDao().delete(group);
                }
            }
            for (Map.Entry groupEntry : (Set<Map.Entry>) groupNames.entrySet()) {
                // An existing group is written back only when its name changed; either way it goes
                // into groupsById, so that map ends up holding exactly the groups in groupNames.
                ChannelGroup group = loader.groupsById.get(groupEntry.getKey());
                if (group != null) {
                    if (!group.name.equals(groupEntry.getValue())) {
                        group.name = (String) groupEntry.getValue();
                        loader.context.database.groupDao().update(group);
                    }
                } else {
                    group = new ChannelGroup();
                    group.id = (Integer) groupEntry.getKey();
                    group.name = (String) groupEntry.getValue();
                    loader.context.database.groupDao().insert(group);
                }
                groupsById.put(group.id, group);
            }
            // Reached only when nothing above threw. ChannelSyncTask clears the stored hash before
            // this task starts, so a failed run leaves no hash and the next sync with a hash
            // downloads the list again.
            loader.preferences.putString("ChannelLoader", "channelsHash", channelsHash);
        } catch (JSONException jsonException) {}
    }
}
