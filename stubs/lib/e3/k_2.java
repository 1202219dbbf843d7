// Stand-in for the minified name of com.google.android.exoplayer2.audio.AudioRendererEventListener
// (y onAudioDecoderReleased, f onAudioEnabled, h onAudioSinkError) and a_2 for its EventDispatcher
// (b its listener). Only TaskDispatcher cases 18-20, library branches nothing in the app reaches,
// name them: plain stand-in types.
package e3;

import com.google.android.exoplayer2.decoder.DecoderCounters;

public interface k_2 {
    void y(String decoderName);

    void f(DecoderCounters counters);

    void h(Exception error);

    final class a_2 {
        public k_2 b;
    }
}
