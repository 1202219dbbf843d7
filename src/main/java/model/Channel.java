package model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import app.program.MediaItem;
import app.source.ChannelSource;

/**
 * A live channel as stored in the database. previous and next link the visible channels into a
 * ring; schedule is the first programme that has not ended yet.
 */
@Entity(tableName = "channel")
public class Channel implements ChannelSource {
    @PrimaryKey
    public int id;
    public String number;
    public String name;
    public String genre;
    public String genreType;
    public String classification;
    public boolean hasCatchUp;
    public boolean hasStartOver;
    public String epgHash;
    public String icon;
    public String logoUrl;
    public boolean flagged;
    public boolean favorite;
    public long refreshRequestedAt;
    public long lastPlayedAt;
    @Ignore
    public Channel previous;
    @Ignore
    public Channel next;
    @Ignore
    public volatile MediaItem schedule;

    public final void setIcon(String iconId) {
        this.icon = iconId;
        this.logoUrl = iconId == null ? null : "icons/" + iconId;
    }

    /** Radio channels are kept out of the channel ring and listed on their own. */
    public final boolean isHidden() {
        return "RADIO".equalsIgnoreCase(this.genreType);
    }

    /**
     * Kept out of the groups and the ring and listed on their own: the radio channels, as
     * isHidden() (the channel sync asks this where the reload from the database asks isHidden()).
     */
    public final boolean isNumbered() {
        return isHidden();
    }

    /** Channels rated for adults are locked by the parental control. */
    public final boolean isRestricted() {
        return "18".equals(this.classification);
    }

    public final void setSchedule(MediaItem first) {
        this.schedule = first;
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final boolean isOnDemand() {
        return false;
    }

    @Override
    public final boolean playsNextOnEnd() {
        return false;
    }

    @Override
    public final boolean isReady() {
        return this.schedule != null;
    }

    @Override
    public final boolean isChannel() {
        return true;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof Channel && ((Channel) o).id == this.id;
    }

    @Override
    public final int hashCode() {
        return this.id;
    }

    @Override
    public final String toString() {
        return this.id + ";" + this.number + ";" + this.name + ";" + this.genre + ";" + this.genreType + ";"
                + this.classification + ";" + this.hasCatchUp + ";" + this.hasStartOver + ";" + this.epgHash + ";" + this.icon;
    }
}
