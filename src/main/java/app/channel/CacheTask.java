/*
 * Writes one CacheEntry into StorageCache. Kind 0 only wraps the work: it hands a kind-1 copy of
 * itself to runInTransaction on the store's database, so the lookup and the write run inside one
 * transaction.
 */
package app.channel;

import app.model.CacheEntry;
import app.storage.StorageCache;

import br.tv.ole.core.persistence.DatabaseHelper;

public final class CacheTask implements Runnable {
    public final CacheEntry entry;
    public final int kind;
    public final PreferenceStore store;

    public CacheTask(PreferenceStore preferenceStore, CacheEntry cacheEntry, int kind) {
        this.kind = kind;
        this.store = preferenceStore;
        this.entry = cacheEntry;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        if (kind == 0) {
            DatabaseHelper databaseHelper = this.store.database;
            CacheTask cacheTask = new CacheTask(this.store, this.entry, 1);
            databaseHelper.runInTransaction(cacheTask);
        } else {
            String section = this.entry.store;
            StorageCache storageCache = this.store.store;
            // If a row exists for the entry's section and key it is updated, otherwise the entry
            // is inserted, so saving the same entry twice updates rather than inserting again.
            if (storageCache.find(section, this.entry.key) != null) {
                storageCache.update(this.entry);
            } else {
                storageCache.insert(this.entry);
            }
        }
    }
}
