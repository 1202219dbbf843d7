package app.model;

import androidx.room.Entity;

/**
 * A reminder for the programme of a channel that starts at startTime.
 */
@Entity(tableName = "reminder", primaryKeys = {"channelId", "startTime"})
public class EpgEntry {
    public int channelId;
    public long startTime;
}
