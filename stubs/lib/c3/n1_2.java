// Stand-in for the minified name of com.google.android.exoplayer2.Tracks (a final class): d is
// its groups, taken from the real Tracks.
package c3;

import com.google.android.exoplayer2.Tracks;

import java.util.List;

public final class n1_2 {
    public final List<Tracks.Group> d;

    public n1_2(Tracks tracks) {
        this.d = tracks.getGroups();
    }
}
