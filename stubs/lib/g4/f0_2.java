// Stand-in for the minified name of com.google.android.exoplayer2.source.TrackGroup (a final
// class): d its length, g its formats, copied from the real group, which value holds.
package g4;

import com.google.android.exoplayer2.source.TrackGroup;

public final class f0_2 {
    public final TrackGroup value;
    public final int d;
    public final c3.i0_2[] g;

    public f0_2(TrackGroup group) {
        this.value = group;
        this.d = group.length;
        this.g = new c3.i0_2[group.length];
        for (int i = 0; i < group.length; i++) {
            this.g[i] = new c3.i0_2(group.getFormat(i));
        }
    }
}
