/*
 * Stand-in for q6.e, the minified kotlin.jvm.internal.Intrinsics; d hands on to
 * Intrinsics.checkNotNullExpressionValue of kotlin-stdlib. Used by app.util.IterableUtils, which
 * nothing in the app reaches.
 */
package q6;

import kotlin.jvm.internal.Intrinsics;

public final class e_2 {
    private e_2() {
    }

    public static void d(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
