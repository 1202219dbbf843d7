// Stand-in for an R8 lambda group of ExoPlayer.Builder: kind 0 is () -> trackSelector, kind 1 is
// () -> loadControl. Both return the value they captured.
package c3;

import com.google.common.base.Supplier;

public final class q_2 implements Supplier<Object> {
    public final int kind;
    public final Object value;

    public q_2(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public Object get() {
        return this.value;
    }
}
