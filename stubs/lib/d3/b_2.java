// Stand-in for the minified name of com.google.android.exoplayer2.analytics.AnalyticsListener: it
// declares the callbacks under the names MediaPlayer overrides, and its default methods bridge the
// real AnalyticsListener callbacks to them: onPlaybackStateChanged -> v, onPlayWhenReadyChanged ->
// O, onTracksChanged -> z, onPlayerError -> e0, onVideoSizeChanged -> c,
// onAudioInputFormatChanged -> n0, onTimelineChanged -> q0, onPositionDiscontinuity -> J (the
// reason), onBandwidthEstimate -> y0; the real Tracks, PlaybackException and VideoSize are handed
// on as they are. The other names stand for callbacks whose bodies in the app do nothing or only
// read their arguments; no real callback is bridged to them. a_2 stands for
// EventTime, b_3 for Events (made only by ResponseHandler.d, a library branch nothing reaches).
package d3;

import android.util.SparseArray;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.video.VideoSize;

import java.io.IOException;

public interface b_2 extends AnalyticsListener {
    @Override
    default void onPlaybackStateChanged(EventTime eventTime, int state) {
        v(state);
    }

    @Override
    default void onPlayWhenReadyChanged(EventTime eventTime, boolean playWhenReady, int reason) {
        O(playWhenReady);
    }

    @Override
    default void onTracksChanged(EventTime eventTime, Tracks tracks) {
        z(tracks);
    }

    @Override
    default void onPlayerError(EventTime eventTime, PlaybackException error) {
        e0(error);
    }

    @Override
    default void onVideoSizeChanged(EventTime eventTime, VideoSize videoSize) {
        c(videoSize);
    }

    @Override
    default void onAudioInputFormatChanged(EventTime eventTime, Format format, DecoderReuseEvaluation evaluation) {
        n0(new c3.i0_2(format));
    }

    @Override
    default void onTimelineChanged(EventTime eventTime, int reason) {
        q0();
    }

    @Override
    default void onPositionDiscontinuity(EventTime eventTime, Player.PositionInfo oldPosition,
            Player.PositionInfo newPosition, int reason) {
        J(reason);
    }

    @Override
    default void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded,
            long bitrateEstimate) {
        y0(new a_2(eventTime), totalLoadTimeMs, totalBytesLoaded, bitrateEstimate);
    }

    void A();

    void A0();

    void B0(LoadEventInfo loadEventInfo);

    void C0();

    void D0();

    void E();

    void E0();

    void F();

    void F0();

    void G();

    void G0();

    void H();

    void H0();

    void I(c3.i0_2 format);

    void J(int reason);

    void K();

    void L();

    void M();

    void N(MediaMetadata metadata);

    void O(boolean playWhenReady);

    void P();

    void Q();

    void R();

    void S();

    void T();

    void U();

    void V();

    void W();

    void X();

    void Y();

    void Z();

    void a();

    void a0(c3.a1_2 player, b_3 events);

    void b(Exception error);

    void b0();

    void c0();

    void c(VideoSize videoSize);

    void d(DecoderCounters counters);

    void d0(LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error);

    void e0(PlaybackException error);

    void f(DecoderCounters counters);

    void f0(Exception error);

    void g();

    void g0();

    void h(Exception error);

    void h0();

    void i(DecoderCounters counters);

    void i0(LoadEventInfo loadEventInfo);

    void j(Exception error);

    void j0();

    void k(DecoderCounters counters);

    void k0();

    void l0();

    void m0();

    void n();

    void n0(c3.i0_2 format);

    void o0();

    void p0(a_2 eventTime, MediaLoadData mediaLoadData);

    void q();

    void q0();

    void r();

    void r0();

    void s0();

    void t0();

    void u0();

    void v(int state);

    void v0();

    void w0();

    void x0();

    void y0(a_2 eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate);

    void z(Tracks tracks);

    void z0();

    final class a_2 {
        public final EventTime eventTime;

        public a_2(EventTime eventTime) {
            this.eventTime = eventTime;
        }
    }

    final class b_3 {
        public b_3(b5.i_2 flags, SparseArray<a_2> eventTimes) {
        }
    }
}
