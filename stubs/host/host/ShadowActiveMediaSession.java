// Robolectric shadow for android.media.session.MediaSession (registered in robolectric.properties):
// Robolectric has no media session service, so this keeps, as that service does, the session that
// was made active last, for the application of the running test or launch. Host hands it the media
// keys that the activity leaves. The session itself is the real one.
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.media.session.MediaSession;

import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(MediaSession.class)
public class ShadowActiveMediaSession extends ShadowMediaSession {
    /** The active session of each application. */
    private static final Map<Application, MediaSession> ACTIVE = new WeakHashMap<>();

    @RealObject
    private MediaSession session;

    @Implementation
    protected void setActive(boolean active) {
        reflector(SessionReflector.class, this.session).setActive(active);
        if (active) {
            ACTIVE.put(RuntimeEnvironment.getApplication(), this.session);
        } else {
            ACTIVE.remove(RuntimeEnvironment.getApplication(), this.session);
        }
    }

    /** The session that gets the media keys now, or null. */
    public static MediaSession active() {
        return ACTIVE.get(RuntimeEnvironment.getApplication());
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setActive(boolean active);
    }
}
