// Stand-in for the minified name of com.google.android.exoplayer2.video.VideoRendererEventListener
// (i onVideoDisabled, l onVideoDecoderReleased, j onVideoCodecError) and a_2 for its
// EventDispatcher (b its listener). Only TaskDispatcher cases 23-25, library branches nothing in
// the app reaches, name them: plain stand-in types.
package c5;

public interface o_2 {
    void i(f3.e_2 counters);

    void l(String decoderName);

    void j(Exception error);

    final class a_2 {
        public o_2 b;
    }
}
