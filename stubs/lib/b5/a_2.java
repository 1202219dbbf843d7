// Stand-in for the minified name of com.google.android.exoplayer2.util.Assertions: b is
// checkArgument, d is checkState; both hand on to the real ones.
package b5;

import com.google.android.exoplayer2.util.Assertions;

public final class a_2 {
    private a_2() {
    }

    public static void b(boolean expression) {
        Assertions.checkArgument(expression);
    }

    public static void d(boolean expression) {
        Assertions.checkState(expression);
    }
}
