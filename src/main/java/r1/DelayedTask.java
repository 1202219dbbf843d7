package r1;

import br.tv.ole.core.player.MediaPlayer;

/**
 * Starts the current item later. kind 0 is MediaPlayer's startRunnable, the delayed start after a
 * burst of errors; kind 1 is the retry after a failed stream request. Both start it the same way.
 */
public final class DelayedTask implements Runnable {
    public final MediaPlayer player;
    public final int kind;

    public DelayedTask(MediaPlayer player, int kind) {
        this.player = player;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.player.postStateUpdate();
    }
}
