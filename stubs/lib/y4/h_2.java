// Stand-in for the minified name of com.google.android.exoplayer2.trackselection
// .MappingTrackSelector; a_2 stands for its MappedTrackInfo (a final class): a the renderer count,
// c the track groups of each renderer, copied from the real one.
package y4;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public final class h_2 {
    private h_2() {
    }

    public static final class a_2 {
        public final int a;
        public final g4.g0_2[] c;

        public a_2(MappingTrackSelector.MappedTrackInfo info) {
            this.a = info.getRendererCount();
            this.c = new g4.g0_2[this.a];
            for (int r = 0; r < this.a; r++) {
                this.c[r] = new g4.g0_2(info.getTrackGroups(r));
            }
        }
    }
}
