package app;

import br.tv.ole.core.player.MediaPlayer;
import l1.UiCallback;

/**
 * A screen that owns a MediaPlayer.
 */
public abstract class PlayerFragment extends UiCallback {
    public MediaPlayer player;
}
