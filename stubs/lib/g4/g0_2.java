// Stand-in for the minified name of com.google.android.exoplayer2.source.TrackGroupArray (a final
// class): d its length, a(index) its group; value holds the real array.
package g4;

import com.google.android.exoplayer2.source.TrackGroupArray;

public final class g0_2 {
    public final TrackGroupArray value;
    public final int d;

    public g0_2(TrackGroupArray groups) {
        this.value = groups;
        this.d = groups.length;
    }

    public final f0_2 a(int index) {
        return new f0_2(this.value.get(index));
    }
}
