package app.source;

/**
 * Something the player can play: a live channel, a recording or an on-demand title.
 */
public interface ChannelSource {
    /** True while the source can be tuned at all. */
    boolean isActive();

    /** True for sources with a fixed length that can be paused and seeked. */
    boolean isOnDemand();

    /** True when the player goes on to the next source once this one ends. */
    boolean playsNextOnEnd();

    /** True once the source has what the progress display needs. */
    boolean isReady();

    /** True for a live channel. */
    boolean isChannel();
}
