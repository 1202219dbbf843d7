// Stand-in for the minified name of com.google.android.exoplayer2.video.spherical
// .SphericalGLSurfaceView (j surfaceTexture, k surface, d videoSurfaceListeners) and b_2 for its
// VideoSurfaceListener (n onVideoSurfaceCreated). Only TaskDispatcher's default branch, a library
// branch nothing in the app reaches, names them: plain stand-in types.
package d5;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import java.util.concurrent.CopyOnWriteArrayList;

public final class j_2 {
    public SurfaceTexture j;
    public Surface k;
    public final CopyOnWriteArrayList<b_2> d = new CopyOnWriteArrayList<>();

    public interface b_2 {
        void n(Surface surface);
    }
}
