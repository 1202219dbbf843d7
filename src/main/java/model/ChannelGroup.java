package model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A genre of channels; its id is the genre's start number.
 */
@Entity(tableName = "channel_group")
public class ChannelGroup {
    @PrimaryKey
    public int id;
    public String name;
}
