// Stand-in for the minified name of com.google.android.exoplayer2.ext.mediasession
// .MediaSessionConnector (a final class), around the real connector. b is its looper, c its
// component listener (b_2: the player's u/B connect the real connector to the player or
// disconnect it), i its player, j its media button event handler (the real connector asks j
// whenever a media button arrives), k its enabled playback actions. c() invalidates the playback
// state and hands k on to the real connector; b() invalidates the metadata.
package i3;

import android.os.Looper;
import android.support.v4.media.session.MediaSessionCompat;

import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.util.Util;

public final class a_2 {
    public final MediaSessionConnector connector;
    public final Looper b = Util.getCurrentOrMainLooper();
    public final b_2 c;
    public c3.a1_2 i;
    public MediaSessionConnector.MediaButtonEventHandler j;
    public long k = MediaSessionConnector.DEFAULT_PLAYBACK_ACTIONS;

    public a_2(MediaSessionCompat session) {
        this.connector = new MediaSessionConnector(session);
        this.c = new b_2(this.connector);
        this.connector.setMediaButtonEventHandler(
                (player, intent) -> this.j != null && this.j.onMediaButtonEvent(player, intent));
    }

    public final void c() {
        this.connector.setEnabledPlaybackActions(this.k);
        this.connector.invalidateMediaSessionPlaybackState();
    }

    public final void b() {
        this.connector.invalidateMediaSessionMetadata();
    }

    public static final class b_2 {
        public final MediaSessionConnector connector;

        public b_2(MediaSessionConnector connector) {
            this.connector = connector;
        }
    }
}
