// Stand-in for the minified name of com.google.android.exoplayer2.analytics
// .DefaultAnalyticsCollector: R is addListener and hands on to the real collector of the player.
// h (eventTimes) is read only by ResponseHandler.d, a library branch nothing in the app reaches:
// a plain field.
package d3;

import android.util.SparseArray;

import com.google.android.exoplayer2.analytics.AnalyticsCollector;

public final class b0_2 {
    public final AnalyticsCollector collector;
    public final SparseArray<b_2.a_2> h = new SparseArray<>();

    public b0_2(AnalyticsCollector collector) {
        this.collector = collector;
    }

    public final void R(b_2 listener) {
        this.collector.addListener(listener);
    }
}
