// Stand-in for the minified name of com.google.android.exoplayer2.video.VideoSize: d width and
// e height, taken from the real VideoSize.
package c5;

import com.google.android.exoplayer2.video.VideoSize;

public final class p_2 {
    public final int d;
    public final int e;

    public p_2(VideoSize size) {
        this.d = size.width;
        this.e = size.height;
    }
}
