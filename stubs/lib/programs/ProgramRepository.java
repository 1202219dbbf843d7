/*
 * Plain stand-in type for the records ItemComparator kinds 7 to 10 order. It stands for minified
 * library classes that are not in this checkout; nothing in the app reaches those comparator
 * kinds, so Program only orders by its own start and end.
 */
package programs;

import cache.ChannelCache;

public final class ProgramRepository {
    public static ChannelCache<Integer> cache;

    public static final class Program {
        public long start;
        public long end;

        public static int compareByStart(Program a, Program b) {
            return Long.compare(a.start, b.start);
        }

        public static int compareByEnd(Program a, Program b) {
            return Long.compare(a.end, b.end);
        }
    }
}
