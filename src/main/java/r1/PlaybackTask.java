package r1;

import api.ApiClient;
import app.program.RecordingProgram;
import app.source.ChannelSource;
import br.tv.ole.core.player.MediaPlayer;
import l1.UiCallback;
import model.Channel;

/**
 * kind 0 starts the current item: when the account may play it, the server is asked for its
 * stream and the reply goes to handleStreamResponse; otherwise playing stops as in
 * refreshPlaybackState and the UI is told. kind 1 follows a failed request for the next or
 * previous recording: the current item goes on, restarted if it is not playing.
 */
public final class PlaybackTask implements Runnable {
    public final MediaPlayer player;
    public final int kind;

    public PlaybackTask(MediaPlayer player, int kind) {
        this.player = player;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MediaPlayer player = this.player;
        switch (this.kind) {
            case 0: {
                UiCallback callback = player.uiCallback;
                ChannelSource source = player.currentItemRef.get();
                if (callback == null || source == null) {
                    return;
                }
                if (!callback.app.accountSession.canPlay(source)) {
                    if (player.isPlaying()) {
                        player.setAutoPlay(false);
                    }
                    callback.onAccessDenied();
                    return;
                }
                player.urlRequestPending = true;
                callback.showLoading(true);
                ApiClient.Request request = callback.app.apiClient.newRequest("stream_url");
                if (source instanceof Channel) {
                    request.putInt(((Channel) source).id, "channelId");
                } else if (source instanceof RecordingProgram) {
                    request.putString("recordingId", ((RecordingProgram) source).recordingId);
                }
                request.send(response -> player.handleStreamResponse(source, response));
                return;
            }
            default:
                player.refreshPlaybackState();
        }
    }
}
