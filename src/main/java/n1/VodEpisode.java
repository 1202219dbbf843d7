package n1;

import app.source.ChannelSource;

/**
 * An on-demand episode of a series; the next episode follows when it ends.
 */
public final class VodEpisode implements ChannelSource {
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
        return true;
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
