/*
 * Describes a film as a playback source: it reports itself active, ready and on demand, never a
 * channel, and, unlike an episode, its playsNextOnEnd is false.
 */
package n1;

import app.source.ChannelSource;

/**
 * An on-demand title (a film).
 */
public final class VodTitle implements ChannelSource {
    public final int id;

    public VodTitle(int id) {
        this.id = id;
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final boolean isOnDemand() {
        return true;
    }

    @Override
    public final boolean playsNextOnEnd() {
        return false;
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final boolean isChannel() {
        return false;
    }
}
