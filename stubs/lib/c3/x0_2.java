// Stand-in for the minified name of com.google.android.exoplayer2.PlaybackException: carries the
// real exception as its cause, and its message.
package c3;

import com.google.android.exoplayer2.PlaybackException;

public final class x0_2 extends Exception {
    public x0_2(PlaybackException error) {
        super(error.getMessage(), error);
    }
}
