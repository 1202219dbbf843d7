// Stand-in for the minified name of com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
// (a final class). Its constructor takes the fields of the builder stand-in a_2 (a context,
// b initial bitrate estimates, c sliding window weight, d clock, e reset on network type change)
// and hands them to the real DefaultBandwidthMeter.Builder; meter is the real bandwidth meter.
package a5;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Clock;

import java.util.HashMap;
import java.util.Map;

public final class o_2 {
    public final DefaultBandwidthMeter meter;

    public o_2(Context context, Map<Integer, Long> estimates, int slidingWindowMaxWeight, Clock clock,
            boolean resetOnNetworkTypeChange) {
        DefaultBandwidthMeter.Builder builder = new DefaultBandwidthMeter.Builder(context)
                .setSlidingWindowMaxWeight(slidingWindowMaxWeight)
                .setClock(clock)
                .setResetOnNetworkTypeChange(resetOnNetworkTypeChange);
        for (Map.Entry<Integer, Long> estimate : estimates.entrySet()) {
            builder.setInitialBitrateEstimate(estimate.getKey(), estimate.getValue());
        }
        this.meter = builder.build();
    }

    /**
     * DefaultBandwidthMeter.Builder with the real builder's defaults. b holds only estimates set
     * on top of the country defaults the real builder picks itself, so it starts empty.
     */
    public static final class a_2 {
        public final Context a;
        public final Map<Integer, Long> b = new HashMap<>();
        public final int c = DefaultBandwidthMeter.DEFAULT_SLIDING_WINDOW_MAX_WEIGHT;
        public final Clock d = Clock.DEFAULT;
        public final boolean e = true;

        public a_2(Context context) {
            this.a = context;
        }
    }
}
