// Stand-in for the minified name of com.google.android.exoplayer2.Format (a final class): the
// fields the app reads, copied from the real Format. f language, k bitrate, l codecs, o
// sampleMimeType, t width, u height, B channelCount.
package c3;

import com.google.android.exoplayer2.Format;

public final class i0_2 {
    public final String f;
    public final int k;
    public final String l;
    public final String o;
    public final int t;
    public final int u;
    public final int B;

    public i0_2(Format format) {
        this.f = format.language;
        this.k = format.bitrate;
        this.l = format.codecs;
        this.o = format.sampleMimeType;
        this.t = format.width;
        this.u = format.height;
        this.B = format.channelCount;
    }
}
