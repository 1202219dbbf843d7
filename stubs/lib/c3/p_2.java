// Stand-in for the minified name of com.google.android.exoplayer2.ExoPlayer; b_2 is its Builder:
// e, f and g are the track selector, load control and bandwidth meter suppliers, t is buildCalled.
// build() hands them to the real ExoPlayer.Builder and builds the real player.
package c3;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.common.base.Supplier;

public interface p_2 {
    final class b_2 {
        public final Context context;
        public final RenderersFactory renderersFactory;
        public Supplier<?> e;
        public Supplier<?> f;
        public Supplier<?> g;
        public boolean t;

        public b_2(Context context, RenderersFactory renderersFactory) {
            this.context = context;
            this.renderersFactory = renderersFactory;
        }

        public ExoPlayer build() {
            return new ExoPlayer.Builder(this.context, this.renderersFactory)
                    .setTrackSelector((TrackSelector) this.e.get())
                    .setLoadControl((LoadControl) this.f.get())
                    .setBandwidthMeter((BandwidthMeter) this.g.get())
                    .build();
        }
    }
}
