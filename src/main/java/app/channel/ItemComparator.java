/*
 * Provides one Comparator whose ordering is picked by kind. Kinds 0 to 3 all order channels by
 * number string; 5 orders layout items by position, largest first; 6 orders timed entries by time;
 * 7 orders integers with -1 first; 8 and 9 order programmes by start and 10 by end; 11 compares
 * fields a, c and d in reverse. Kind 4 and any unlisted kind order list items by their order
 * field.
 */
package app.channel;

import cache.ChannelCache;
import items.ItemList;
import layout.ChannelLayout;
import model.Channel;
import programs.ProgramRepository;
import timing.TimedEntry;

import java.util.Comparator;

public final class ItemComparator implements Comparator {
    public final int kind;

    @Override
    public final int compare(Object object, Object object2) {
        int n = -1;
        int n2 = 0;
        switch (this.kind) {
            case 0: {
                Channel channel = (Channel)object;
                Channel channel2 = (Channel)object2;
                // String comparison, so "10" sorts before "9" and equal numbers compare as 0.
                return channel.number.compareTo(channel2.number);
            }
            case 1: {
                Channel channel = (Channel)object;
                Channel channel3 = (Channel)object2;
                return channel.number.compareTo(channel3.number);
            }
            case 2: {
                Channel channel = (Channel)object;
                Channel channel4 = (Channel)object2;
                return channel.number.compareTo(channel4.number);
            }
            case 3: {
                Channel channel = (Channel)object;
                Channel channel5 = (Channel)object2;
                return channel.number.compareTo(channel5.number);
            }
            case 5: {
                ChannelLayout.LayoutItem layoutItem = (ChannelLayout.LayoutItem)object;
                ChannelLayout.LayoutItem layoutItem2 = (ChannelLayout.LayoutItem)object2;
                // Example: positions 3 and 7 give 1 for (3, 7), so the item at 7 sorts first.
                if (layoutItem2.position == layoutItem.position) {
                    return 0;
                }
                if (layoutItem2.position < layoutItem.position) {
                    n2 = n;
                    return n2;
                }
                n2 = 1;
                return n2;
            }
            case 6: {
                TimedEntry timedEntry = (TimedEntry)object;
                TimedEntry timedEntry2 = (TimedEntry)object2;
                long l = timedEntry.time;
                long l2 = timedEntry2.time;
                // Explicit comparisons rather than subtracting two longs keep the sign right for
                // any pair of times.
                if (l < l2) {
                    return -1;
                }
                if (l == l2) {
                    return 0;
                }
                return 1;
            }
            case 7: {
                Integer n3 = (Integer)object;
                Integer n4 = (Integer)object2;
                ChannelCache<Integer> cache = ProgramRepository.cache;
                // -1 sorts before every other value
                if (n3 == -1) {
                    n2 = n4 == -1 ? 0 : n;
                    return n2;
                }
                if (n4 == -1) {
                    n2 = 1;
                    return n2;
                }
                // Example: 5 and 3 give 2, so 3 sorts first; (-1, 4) gives -1 and (4, -1) gives 1.
                n2 = n3 - n4;
                return n2;
            }
            case 8: {
                return ProgramRepository.Program.compareByStart((ProgramRepository.Program)object, (ProgramRepository.Program)object2);
            }
            case 9: {
                return ProgramRepository.Program.compareByStart((ProgramRepository.Program)object, (ProgramRepository.Program)object2);
            }
            case 10: {
                return ProgramRepository.Program.compareByEnd((ProgramRepository.Program)object, (ProgramRepository.Program)object2);
            }
            case 11: {
                com.google.android.exoplayer2.ui.d.b_2 item = (com.google.android.exoplayer2.ui.d.b_2)object;
                com.google.android.exoplayer2.ui.d.b_2 item2 = (com.google.android.exoplayer2.ui.d.b_2)object2;
                int n5 = item2.a;
                int n6 = item.a;
                if (n5 == n6) {
                    n6 = 0;
                } else {
                    // a is read from the second argument first, so the larger a sorts first; ties
                    // fall through to c and then d, each also compared second against first.
                    n6 = n5 < n6 ? n : 1;
                }
                if (n6 != 0) return n6;
                n6 = item2.c.compareTo(item.c);
                if (n6 != 0) return n6;
                n6 = item2.d.compareTo(item.d);
                if (n6 != 0) return n6;
                return 0;
            }
        }
        // Reached by kind 4 and every kind not listed above; ascending by order, so orders 2 and 5
        // give -3.
        ItemList.ListItem listItem = (ItemList.ListItem)object;
        ItemList.ListItem listItem2 = (ItemList.ListItem)object2;
        return listItem.order - listItem2.order;
    }

    public ItemComparator(int n) {
        this.kind = n;
    }
}
