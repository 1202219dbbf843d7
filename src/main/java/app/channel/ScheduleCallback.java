package app.channel;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import api.ApiClient;
import model.Channel;

/**
 * The reply to the programme request for all channels (channelId 0): its records carry a
 * channelId each and become the schedule of that channel. A channel without records gets an empty
 * schedule. It waits for a channel sync that is running to hand over its maps.
 */
public final class ScheduleCallback implements ApiClient.Callback {
    public final ChannelLoader loader;

    public ScheduleCallback(ChannelLoader channelLoader) {
        this.loader = channelLoader;
    }

    @Override
    public final void onResult(JSONObject response) {
        if (response == null) {
            return;
        }
        try {
            if (!"success".equals(response.getString("status"))) {
                return;
            }
            JSONArray records = response.getJSONArray("records");
            HashMap<Integer, JSONArray> byChannel = new HashMap<>();
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                JSONArray list = byChannel.get(record.getInt("channelId"));
                if (list == null) {
                    list = new JSONArray();
                    byChannel.put(record.getInt("channelId"), list);
                }
                list.put(record);
            }
            // A sync running now hands its new maps to the loader before it lets go of loadLock.
            this.loader.loadLock.acquireUninterruptibly();
            try {
                for (Channel channel : this.loader.channelsById.values()) {
                    JSONArray list = byChannel.get(channel.id);
                    this.loader.parseSchedule(channel, list != null ? list : new JSONArray());
                }
            } finally {
                this.loader.loadLock.release();
            }
        } catch (JSONException ignored) {
        }
    }
}
