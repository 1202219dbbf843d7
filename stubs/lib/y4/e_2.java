// Stand-in for the minified name of com.google.android.exoplayer2.trackselection
// .DefaultTrackSelector: the real selector. k(parameters) is setParametersInternal and hands on to
// setParameters; h is the parameters set that way and d_3 the lock they are read under; c is the
// MappedTrackInfo of the latest track selection (the real field is the current one). c_2 stands
// for Parameters and c_2.a_2 for Parameters.Builder, around the real ones.
// The static k (FORMAT_VALUE_ORDERING), f_2 (TextTrackInfo), h_2 (VideoTrackInfo) and g_2.a_2
// (TrackInfo.Factory) are named only by ResponseHandler.b, a library branch nothing in the app
// reaches: plain stand-in types.
package y4;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

public class e_2 extends DefaultTrackSelector {
    public static final f5.c0_2<Integer> k = new f5.c0_2<>();

    public final Object d_3 = new Object();
    public c_2 h;
    public volatile y4.h_2.a_2 c;

    public e_2(Context context, ExoTrackSelection.Factory selectionFactory) {
        super(context, selectionFactory);
    }

    public final void k(c_2 parameters) {
        synchronized (this.d_3) {
            this.h = parameters;
        }
        setParameters(parameters.value);
    }

    @Override
    protected ExoTrackSelection.Definition[] selectAllTracks(MappingTrackSelector.MappedTrackInfo info,
            int[][][] formatSupport, int[] mixedMimeTypeSupports, Parameters params) throws ExoPlaybackException {
        this.c = new y4.h_2.a_2(info);
        return super.selectAllTracks(info, formatSupport, mixedMimeTypeSupports, params);
    }

    /**
     * l, m and n are the viewport width, height and orientation flag of the real parameters.
     */
    public static final class c_2 {
        public final Parameters value;
        public final int l;
        public final int m;
        public final boolean n;

        public c_2(a_2 builder) {
            this.value = builder.value.build();
            this.l = this.value.viewportWidth;
            this.m = this.value.viewportHeight;
            this.n = this.value.viewportOrientationMayChange;
        }

        /**
         * a(parameters) is Builder.set(TrackSelectionParameters), which is protected: the builder
         * takes the given parameters through their buildUpon.
         */
        public static final class a_2 {
            public Parameters.Builder value;

            public a_2(Context context) {
                this.value = new Parameters.Builder(context);
            }

            public a_2(c_2 parameters) {
                this.value = parameters.value.buildUpon();
            }

            public final a_2 a(c_2 parameters) {
                this.value = parameters.value.buildUpon();
                return this;
            }
        }
    }

    public static final class f_2 {
        public f_2(int rendererIndex, g4.f0_2 group, int trackIndex, c_2 parameters, int support, String language) {
        }
    }

    public static final class h_2 {
        public h_2(int rendererIndex, g4.f0_2 group, int trackIndex, c_2 parameters, int support,
                int mixedSupport, boolean withinSize) {
        }
    }

    public static final class g_2 {
        private g_2() {
        }

        public interface a_2 {
            f5.d0_2 b(int rendererIndex, g4.f0_2 group, int[] formatSupport);
        }
    }
}
