package app.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A message sent to the account. readTime is 0 until the message has been read.
 */
@Entity(tableName = "message")
public class Message {
    @PrimaryKey
    public long id;
    public String title;
    public String content;
    public long sentAt;
    public long readTime;
}
