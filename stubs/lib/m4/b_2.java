// Stand-in for the minified name of com.google.android.exoplayer2.source.hls.playlist
// .DefaultHlsPlaylistTracker and b_3 for its MediaPlaylistBundle (l loadPending, c
// loadPlaylistImmediately). Only TaskDispatcher case 21, a library branch nothing in the app
// reaches, names them: plain stand-in types.
package m4;

import android.net.Uri;

public final class b_2 {
    private b_2() {
    }

    public abstract static class b_3 {
        public boolean l;

        public abstract void c(Uri playlistUrl);
    }
}
