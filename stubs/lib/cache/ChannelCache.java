/*
 * Plain stand-in type for the cache that ItemComparator kind 7 reads (ProgramRepository.cache).
 * It stands for a minified library class that is not in this checkout; nothing in the app reaches
 * that comparator kind, so it only needs to exist.
 */
package cache;

public final class ChannelCache<T> {
}
