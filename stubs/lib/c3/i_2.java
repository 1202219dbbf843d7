// Stand-in for the minified name of com.google.android.exoplayer2.DefaultLoadControl: the real
// load control with the given buffer durations (in the order minBufferMs, maxBufferMs,
// bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs) and the builder's other defaults. j is
// the builder's assertGreaterOrEqual.
package c3;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.util.Assertions;

public class i_2 extends DefaultLoadControl {
    public i_2(DefaultAllocator allocator, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
            int bufferForPlaybackAfterRebufferMs) {
        super(allocator, minBufferMs, maxBufferMs, bufferForPlaybackMs, bufferForPlaybackAfterRebufferMs,
                DEFAULT_TARGET_BUFFER_BYTES, DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS,
                DEFAULT_BACK_BUFFER_DURATION_MS, DEFAULT_RETAIN_BACK_BUFFER_FROM_KEYFRAME);
    }

    public static void j(int value, int minimum, String name, String minimumName) {
        Assertions.checkArgument(value >= minimum, name + " cannot be less than " + minimumName);
    }
}
