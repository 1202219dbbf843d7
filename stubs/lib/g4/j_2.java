// Stand-in for the minified name of com.google.android.exoplayer2.source.LoadEventInfo (a its
// dataSpec, whose a is the uri). Only listener methods that no real callback is bridged to take
// it: a plain stand-in type.
package g4;

import android.net.Uri;

public final class j_2 {
    public Spec a;

    public static final class Spec {
        public Uri a;
    }
}
