/*
 * Caches string settings in memory by section and key and mirrors them to StorageCache. getEntry
 * or putString creates each CacheEntry on first use and saves it through CacheTask. The getters
 * read the cached value and fall back to a default when it is null.
 */
package app.channel;

import android.os.Looper;

import api.ApiClientHolder;
import app.core.AppContext;
import app.dispatch.TaskDispatcher;
import app.model.CacheEntry;
import app.storage.StorageCache;

import br.tv.ole.core.persistence.DatabaseHelper;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

public final class PreferenceStore {
    /**
     * The outer map is keyed by section and each inner TreeMap by key. The inner maps are not
     * synchronized themselves, so getEntry and putString reach them only while holding the outer
     * map's lock.
     */
    public final Map<String, Map<String, CacheEntry>> cacheByKey = Collections.synchronizedMap(new TreeMap<>());
    public final AppContext context;
    public final DatabaseHelper database;
    public final StorageCache store;
    /** The account's interface mode, from the session reply; the last-watched row shows only in ADVANCED. */
    public volatile ApiClientHolder.PlayerEvent mode = ApiClientHolder.PlayerEvent.BASIC;

    public PreferenceStore(AppContext appContext) {
        this.context = appContext;
        this.database = appContext.database;
        this.store = this.database.storageCache();
    }

    /**
     * Returns the cached entry, creating and saving a new one on a miss. Later calls return the
     * same object, so a value set by putString is seen by every holder.
     */
    public final CacheEntry getEntry(String section, String key) {
        synchronized (this.cacheByKey) {
            Map<String, CacheEntry> map = this.cacheByKey.get(section);
            if (map == null) {
                map = new TreeMap<>();
                this.cacheByKey.put(section, map);
            }
            CacheEntry cacheEntry = map.get(key);
            if (cacheEntry == null) {
                cacheEntry = new CacheEntry(section, key);
                map.put(key, cacheEntry);
                // On the main looper's thread the save runs on a new thread with a kind-0 task,
                // which opens its own transaction. On any other thread it runs in a transaction on
                // the calling thread, so the database is never touched from the main thread here.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    new Thread(new CacheTask(this, cacheEntry, 0)).start();
                } else {
                    CacheTask cacheTask = new CacheTask(this, cacheEntry, 1);
                    this.database.runInTransaction(cacheTask);
                }
            }
            return cacheEntry;
        }
    }

    public final boolean getBoolean(String section, String key, boolean defaultValue) {
        String value = getEntry(section, key).value;
        // Boolean.parseBoolean yields true only for "true" in any letter case. Any other stored
        // text gives false, not the default.
        return value != null ? Boolean.parseBoolean(value) : defaultValue;
    }

    public final String getString(String section, String key, String defaultValue) {
        String value = getEntry(section, key).value;
        return value != null ? value : defaultValue;
    }

    public final void putString(String section, String key, String value) {
        CacheEntry cacheEntry;
        synchronized (this.cacheByKey) {
            Map<String, CacheEntry> map = this.cacheByKey.get(section);
            if (map == null) {
                map = new TreeMap<>();
                this.cacheByKey.put(section, map);
            }
            cacheEntry = map.get(key);
            if (cacheEntry == null) {
                cacheEntry = new CacheEntry(section, key);
                map.put(key, cacheEntry);
            }
            // The value is set inside the lock and before the save, so readers see it at once even
            // while the save is still pending.
            cacheEntry.setValue(value);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(new TaskDispatcher(this, 2, cacheEntry)).start();
        } else {
            CacheTask cacheTask = new CacheTask(this, cacheEntry, 1);
            this.database.runInTransaction(cacheTask);
        }
    }
}
