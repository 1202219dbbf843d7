// Stand-in for the minified name of com.google.android.exoplayer2.decoder.DecoderCounters (a is
// decoderInitCount). Only listener methods that no real callback is bridged to and TaskDispatcher
// branches nothing in the app reaches take it: a plain stand-in type.
package f3;

public final class e_2 {
    public int a;
}
