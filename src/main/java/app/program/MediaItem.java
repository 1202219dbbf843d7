/*
 * A schedule entry whose channel, times and titles are fixed, while next and previous stay null
 * until whoever builds the schedule links the entries both ways.
 */
package app.program;

import model.Channel;

/**
 * One programme of a channel's schedule, linked to its neighbours.
 */
public class MediaItem {
    public final Channel channel;
    public final long start;
    public final long end;
    public final String title;
    public final String titleComplement;
    public final String rating;
    public MediaItem next;
    public MediaItem previous;

    /**
     * Nothing is checked, so an end before start is kept as given.
     */
    public MediaItem(Channel channel, long start, long end, String title, String titleComplement, String rating) {
        this.channel = channel;
        this.start = start;
        this.end = end;
        this.title = title;
        this.titleComplement = titleComplement;
        this.rating = rating;
    }
}
