// Stand-in for the minified name of ExoPlayerImpl: a ForwardingPlayer around the real ExoPlayer
// that the builder stand-in builds, so PlayerView.setPlayer takes it. The minified members hand on
// to the real ones: V getCurrentPosition, r0 setPlayWhenReady, b getPlaybackState, n
// getPlayWhenReady, l seekTo(index, position), D getCurrentMediaItemIndex, s the application
// looper, r the analytics collector, g the renderers (v is getTrackType). t0(reset) is the older
// stop(boolean reset): stop, and with reset also drop the media items.
package c3;

import android.os.Looper;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ForwardingPlayer;
import com.google.android.exoplayer2.Renderer;

public class b0_2 extends ForwardingPlayer implements a1_2 {
    public final Looper s;
    public final d3.b0_2 r;
    public final RendererEntry[] g;

    public b0_2(p_2.b_2 builder) {
        super(builder.build());
        ExoPlayer player = (ExoPlayer) getWrappedPlayer();
        this.s = player.getApplicationLooper();
        this.r = new d3.b0_2(player.getAnalyticsCollector());
        this.g = new RendererEntry[player.getRendererCount()];
        for (int i = 0; i < this.g.length; i++) {
            this.g[i] = new RendererEntry(player.getRenderer(i));
        }
    }

    public final long V() {
        return getCurrentPosition();
    }

    public final void r0(boolean playWhenReady) {
        setPlayWhenReady(playWhenReady);
    }

    public final int b() {
        return getPlaybackState();
    }

    public final boolean n() {
        return getPlayWhenReady();
    }

    public final void t0(boolean reset) {
        stop();
        if (reset) {
            clearMediaItems();
        }
    }

    public final void l(int mediaItemIndex, long positionMs) {
        seekTo(mediaItemIndex, positionMs);
    }

    public final int D() {
        return getCurrentMediaItemIndex();
    }

    /**
     * verifyApplicationThread: the wrapped player makes this check itself in each call.
     */
    public final void z0() {
    }

    @Override
    public final void B(i3.a_2.b_2 listener) {
        listener.connector.setPlayer(null);
    }

    @Override
    public final void u(i3.a_2.b_2 listener) {
        listener.connector.setPlayer(this);
    }

    public static final class RendererEntry {
        public final Renderer renderer;

        public RendererEntry(Renderer renderer) {
            this.renderer = renderer;
        }

        public final int v() {
            return this.renderer.getTrackType();
        }
    }
}
