// Stand-in for the minified name of com.google.android.exoplayer2.MediaMetadata. Only a listener
// method that no real callback is bridged to takes it (MediaPlayer.N): a plain stand-in type.
package c3;

public final class n0_2 {
}
