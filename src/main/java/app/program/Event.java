/*
 * Holds a programme's details as final fields set once in the constructor, next to item, the
 * schedule entry they belong to; start and end are kept here as well as on that item. No value is
 * checked, so any reference field may be null as passed in.
 */
package app.program;

/**
 * The details of a programme, shown in its synopsis and kept by reminders.
 */
public final class Event {
    public final MediaItem item;
    public final long start;
    public final long end;
    public final String title;
    public final String titleComplement;
    public final String rating;
    public final String category;
    public final String description;
    public final String country;
    public final String productionYear;
    public final String director;
    public final String actors;
    public final String iconUrl;

    /**
     * Twelve arguments follow item, ten of them strings in field order; swapping two of those
     * still compiles.
     */
    public Event(MediaItem item, long start, long end, String title, String titleComplement, String rating, String category, String description, String country, String productionYear, String director, String actors, String iconUrl) {
        this.item = item;
        this.start = start;
        this.end = end;
        this.title = title;
        this.titleComplement = titleComplement;
        this.rating = rating;
        this.category = category;
        this.description = description;
        this.country = country;
        this.productionYear = productionYear;
        this.director = director;
        this.actors = actors;
        this.iconUrl = iconUrl;
    }
}
