// Stand-in for the minified name of com.google.android.exoplayer2.upstream.DefaultAllocator (a
// final class): holds the real allocator that DefaultLoadControl.Builder.build() makes.
package a5;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DefaultAllocator;

public final class m_2 {
    public final DefaultAllocator value = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
}
