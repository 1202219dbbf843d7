package app.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;

/**
 * One stored preference: a value under a key in a section (store).
 */
@Entity(tableName = "cache_entry", primaryKeys = {"store", "key"})
public class CacheEntry {
    @NonNull
    public String store;
    @NonNull
    public String key;
    public String value;

    public CacheEntry(@NonNull String store, @NonNull String key) {
        this.store = store;
        this.key = key;
    }

    public final void setValue(String value) {
        this.value = value;
    }
}
