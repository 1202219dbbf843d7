/*
 * Maintains the loader's list of recently used channels, holding that list's lock for each change
 * and then sending every listener a copy of it. Kind 0 removes the channel and clears its
 * refreshRequestedAt; any other kind moves it to the front through addToRecent, keeping at most
 * ten entries.
 */
package app.channel;

import model.Channel;

import java.util.ArrayList;

public final class ChannelRefreshTask implements Runnable {
    public final ChannelLoader loader;
    public final Channel channel;
    public final int kind;

    private final void addToRecent() {
        ChannelLoader channelLoader = this.loader;
        Channel channel = this.channel;
        synchronized (channelLoader.recentChannels) {
            boolean bl;
            // Only channels that were not refreshed in the last five seconds are moved to the front
            if (!channel.flagged && !channel.isHidden() && !channel.isNumbered() && !"000".equals(channel.number) && System.currentTimeMillis() - channel.lastPlayedAt >= 5000L) {
                // The timestamp is persisted just below, together with the move to the front.
                channel.refreshRequestedAt = System.currentTimeMillis();
                bl = true;
            } else {
                bl = false;
            }
            if (bl) {
                channelLoader.context.database.channelDao().update(channel);
                // Nothing changes when the channel is already first. Otherwise any earlier copy is
                // removed before the size check, so a channel already in a full list of ten does
                // not push out the last entry, while a new one does.
                if (channelLoader.recentChannels.size() == 0 || !channel.equals(channelLoader.recentChannels.peekFirst())) {
                    channelLoader.recentChannels.remove(channel);
                    if (channelLoader.recentChannels.size() == 10) {
                        channelLoader.recentChannels.removeLast();
                    }
                    channelLoader.recentChannels.addFirst(channel);
                    try {
                        // wait releases the recent-list lock for up to two seconds, letting other
                        // tasks change the list, and listeners then get a copy of whatever it
                        // holds; an interrupt just ends the wait early.
                        channelLoader.recentChannels.wait(2000L);
                    }
                    catch (InterruptedException interruptedException) {
                        // empty catch block
                    }
                    synchronized (channelLoader.listeners) {
                        for (ChannelLoader.ChannelListener channelListener : channelLoader.listeners) {
                            channelListener.onListLoaded(new ArrayList<>(channelLoader.recentChannels));
                        }
                    }
                }
            }
            return;
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                this.addToRecent();
                return;
            }
            case 0:
        }
        ChannelLoader channelLoader = this.loader;
        Channel channel = this.channel;
        synchronized (channelLoader.recentChannels) {
            // Only a channel still in the list is reset, persisted and reported; otherwise nothing
            // happens.
            if (channelLoader.recentChannels.contains(channel)) {
                channel.refreshRequestedAt = 0L;
                channelLoader.context.database.channelDao().update(channel);
                channelLoader.recentChannels.remove(channel);
                synchronized (channelLoader.listeners) {
                    for (ChannelLoader.ChannelListener channelListener : channelLoader.listeners) {
                        channelListener.onListLoaded(new ArrayList<>(channelLoader.recentChannels));
                    }
                }
            }
            return;
        }
    }

    public ChannelRefreshTask(ChannelLoader channelLoader, Channel channel, int n) {
        this.kind = n;
        this.loader = channelLoader;
        this.channel = channel;
    }
}
