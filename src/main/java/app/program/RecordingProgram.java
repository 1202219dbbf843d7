/*
 * Adds a recording's id and icon to a schedule entry, and answers the ChannelSource questions with
 * fixed values: active, on demand and ready, yet not a channel and not moving on at its end.
 */
package app.program;

import app.source.ChannelSource;
import model.Channel;

/**
 * A recorded programme. position is where playback stopped last, in milliseconds.
 */
public class RecordingProgram extends MediaItem implements ChannelSource {
    public final String recordingId;
    public final String iconUrl;
    /**
     * Mutable and 0 until set; it plays no part in equality.
     */
    public long position;

    public RecordingProgram(Channel channel, String recordingId, long start, long end, String title, String titleComplement, String rating, String iconUrl) {
        super(channel, start, end, title, titleComplement, rating);
        this.recordingId = recordingId;
        this.iconUrl = iconUrl;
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

    /**
     * Equality and hashCode go by recordingId alone, so copies with other times or positions match
     * in sets and maps; recordingId must not be null.
     */
    @Override
    public final boolean equals(Object o) {
        return o instanceof RecordingProgram && this.recordingId.equals(((RecordingProgram) o).recordingId);
    }

    @Override
    public final int hashCode() {
        return this.recordingId.hashCode();
    }
}
