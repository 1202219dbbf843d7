/*
 * Room database over the five entity classes listed below, with one abstract accessor per
 * data-access interface; Room generates the implementations at build time. Callers take a DAO and
 * run its queries, and execute groups several such calls so they commit together. The schema is at
 * version 1 and Room checks the stored schema against it, so changing any entity means raising the
 * version.
 */
package br.tv.ole.core.persistence;

import androidx.room.Dao;
import androidx.room.Database;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RoomDatabase;
import androidx.room.Update;

import java.util.List;

import app.model.CacheEntry;
import app.model.EpgEntry;
import app.model.Message;
import app.storage.StorageCache;
import model.Channel;
import model.ChannelGroup;

/**
 * The app's database: channels, groups, messages, reminders and stored preferences.
 */
@Database(entities = {Channel.class, ChannelGroup.class, Message.class, EpgEntry.class, CacheEntry.class}, version = 1, exportSchema = false)
public abstract class DatabaseHelper extends RoomDatabase {
    public abstract ChannelDao channelDao();

    public abstract GroupDao groupDao();

    public abstract MessageDao messageDao();

    public abstract ReminderDao reminderDao();

    public abstract StorageCache storageCache();

    /**
     * Runs the task in a transaction and returns when it is done: ChannelSyncTask hands the maps
     * ChannelListUpdate fills to the loader right after this call.
     */
    public final void execute(Runnable runnable) {
        // runInTransaction commits only if the runnable returns normally; if it throws, the
        // transaction is rolled back and the exception goes on to the caller, so no half-written
        // sync is kept.
        runInTransaction(runnable);
    }

    @Dao
    public interface ChannelDao {
        @Query("SELECT * FROM channel ORDER BY id")
        List<Channel> getAll();

        @Update
        void update(Channel channel);

        /**
         * REPLACE first removes any row with the same primary key, so inserting a channel whose id
         * already exists overwrites it instead of failing.
         */
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insert(Channel channel);

        @Delete
        void delete(Channel channel);
    }

    @Dao
    public interface GroupDao {
        @Query("SELECT * FROM channel_group ORDER BY id")
        List<ChannelGroup> getAll();

        @Update
        void update(ChannelGroup group);

        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insert(ChannelGroup group);

        @Delete
        void delete(ChannelGroup group);
    }

    @Dao
    public interface MessageDao {
        /** Newest first. */
        @Query("SELECT * FROM message ORDER BY sentAt DESC")
        List<Message> getAll();

        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insert(Message message);

        @Update
        void update(Message message);

        /**
         * Deletes by primary key alone, so the caller needs no Message object; an id with no row
         * changes nothing.
         */
        @Query("DELETE FROM message WHERE id = :id")
        void delete(long id);
    }

    @Dao
    public interface ReminderDao {
        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insert(EpgEntry entry);

        @Delete
        void delete(EpgEntry entry);

        /**
         * Ascending startTime puts the earliest reminder first; getFirst below uses the same order
         * cut to one row.
         */
        @Query("SELECT * FROM reminder ORDER BY startTime")
        List<EpgEntry> getAll();

        /** The reminder due first, or null when there is none. */
        @Query("SELECT * FROM reminder ORDER BY startTime LIMIT 1")
        EpgEntry getFirst();
    }
}
