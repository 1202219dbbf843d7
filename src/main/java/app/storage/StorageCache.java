package app.storage;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;
import androidx.room.Upsert;

import java.util.List;

import app.model.CacheEntry;

/**
 * The stored preferences, one row per section (store) and key.
 */
@Dao
public interface StorageCache {
    @Query("SELECT * FROM cache_entry WHERE store = :section AND `key` = :key")
    CacheEntry find(String section, String key);

    @Update
    void update(CacheEntry entry);

    @Insert
    void insert(CacheEntry entry);

    @Query("SELECT * FROM cache_entry")
    List<CacheEntry> loadAll();

    /**
     * Inserts the entry, or updates the row already stored for its section and key.
     */
    @Upsert
    void persist(CacheEntry entry);
}
