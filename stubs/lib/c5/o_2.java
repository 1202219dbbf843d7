// Stand-in for the minified name of com.google.android.exoplayer2.video.VideoRendererEventListener
// (i onVideoDisabled, l onVideoDecoderReleased, j onVideoCodecError) and a_2 for its
// EventDispatcher (b its listener). Only TaskDispatcher cases 23-25, library branches nothing in
// the app reaches, name them: plain stand-in types.
package c5;

import com.google.android.exoplayer2.decoder.DecoderCounters;

public interface o_2 {
    void i(DecoderCounters counters);

    void l(String decoderName);

    void j(Exception error);

    final class a_2 {
        public o_2 b;
    }
}
