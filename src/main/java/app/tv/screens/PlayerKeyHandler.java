/*
 * Binds the previous, next and seek keys of a KeyHandlerBase to the owning MainFragment's
 * MediaPlayer. Previous and next first clear the fragment's autoResume flag and then switch items.
 * The two seek keys move the position 20000 either way from exoPlayer.V(), and each handler
 * returns true.
 */
package app.tv.screens;

import android.content.Context;

import br.tv.ole.core.player.MediaPlayer;

import input.KeyHandlerBase;

public final class PlayerKeyHandler extends KeyHandlerBase {
    public final MainFragment owner;


    public PlayerKeyHandler(MainFragment mainFragment, Context context) {
        super(context);
        this.owner = mainFragment;
    }

    @Override
    public boolean onPlayPrevious() {
        this.owner.autoResume = false;
        this.owner.player.playPrevious();
        return true;
    }

    @Override
    public boolean onSeekForward() {
        MainFragment mainFragment = this.owner;
        MediaPlayer player = mainFragment.player;
        if (player.isCurrentPlayable()) {
            // Target is exoPlayer.V() plus 20000. Ignored while the current item is not playable,
            // but still consumed.
            player.seekToPosition(player.exoPlayer.V() + 20000L);
        }
        return true;
    }

    @Override
    public boolean onSeekBackward() {
        MainFragment mainFragment = this.owner;
        MediaPlayer player = mainFragment.player;
        if (player.isCurrentPlayable()) {
            // Same guard as the forward seek, with the target 20000 below exoPlayer.V().
            player.seekToPosition(player.exoPlayer.V() - 20000L);
        }
        return true;
    }

    @Override
    public boolean onPlayNext() {
        MainFragment mainFragment = this.owner;
        mainFragment.autoResume = false;
        mainFragment.player.playNext();
        return true;
    }
}
