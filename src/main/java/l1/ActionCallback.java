/*
 * Handles media button intents for the media session connector, turning the next and previous keys
 * into steps on the app's MediaPlayer.
 */
package l1;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import br.tv.ole.core.player.MediaPlayer;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;

/**
 * Media buttons of the media session: next and previous step through the items like the remote's
 * keys; the connector handles the other buttons itself.
 */
public final class ActionCallback implements MediaSessionConnector.MediaButtonEventHandler {
    public final MediaPlayer player;
    public final int kind;
    public final Context context;

    public ActionCallback(MediaPlayer player, int kind, Context context) {
        this.player = player;
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final boolean onMediaButtonEvent(Player player, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only key-down is acted on: one press sends both a down and an up event, so acting on
        // both would step twice. Returning false leaves the event to the connector's default
        // handling.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                // Returning true marks the button as handled, so the connector does not also act
                // on it.
                this.player.playNext();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                this.player.playPrevious();
                return true;
            default:
                return false;
        }
    }
}
