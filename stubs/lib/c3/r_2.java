// Stand-in for an R8 lambda group of ExoPlayer.Builder: kind 0 is () -> bandwidthMeter. It returns
// the real DefaultBandwidthMeter held by the a5.o_2 it captured.
package c3;

import com.google.common.base.Supplier;

public final class r_2 implements Supplier<Object> {
    public final int kind;
    public final a5.o_2 meter;

    public r_2(int kind, a5.o_2 meter) {
        this.kind = kind;
        this.meter = meter;
    }

    @Override
    public Object get() {
        return this.meter.meter;
    }
}
