// Stand-in for the minified name of com.google.android.exoplayer2.util.Util: a is Util.SDK_INT.
package b5;

import com.google.android.exoplayer2.util.Util;

public final class i0_2 {
    public static final int a = Util.SDK_INT;

    private i0_2() {
    }
}
