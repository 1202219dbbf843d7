// Stand-in for the minified name of com.google.android.exoplayer2.source.LoadEventInfo. Only
// listener methods that no real callback is bridged to take it: a plain stand-in type.
package g4;

public final class j_2 {
}
