// Stand-in for the minified name of com.google.android.exoplayer2.trackselection
// .AdaptiveTrackSelection; b_2 is its Factory, the real one with its defaults.
package y4;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;

public final class a_2 {
    private a_2() {
    }

    public static class b_2 extends AdaptiveTrackSelection.Factory {
    }
}
