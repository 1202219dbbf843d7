package app.sort;

import java.util.Comparator;

import model.Channel;

/**
 * Kind 1 orders channels by their number string; kind 2 puts the most recently watched channel
 * first.
 */
public final class ChannelComparator implements Comparator<Channel> {
    public final int kind;

    public ChannelComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Channel channel, Channel channel2) {
        if (this.kind == 2) {
            return Long.compare(channel2.refreshRequestedAt, channel.refreshRequestedAt);
        }
        return channel.number.compareTo(channel2.number);
    }
}
