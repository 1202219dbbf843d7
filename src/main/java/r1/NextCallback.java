package r1;

import api.ApiClient;
import app.source.ChannelSource;
import br.tv.ole.core.player.MediaPlayer;

import org.json.JSONObject;

/**
 * Reply to the request for the recording after the current one: handleRecordResponse plays it.
 */
public final class NextCallback implements ApiClient.Callback {
    public final MediaPlayer player;
    public final ChannelSource source;
    public final int kind;

    public NextCallback(MediaPlayer player, ChannelSource source, int kind) {
        this.player = player;
        this.source = source;
        this.kind = kind;
    }

    @Override
    public final void onResult(JSONObject response) {
        this.player.handleRecordResponse(this.source, response);
    }
}
