/*
 * Plain stand-in type for the entries ItemComparator kind 6 orders by time. It stands for a
 * minified library class that is not in this checkout; nothing in the app reaches that kind.
 */
package timing;

public final class TimedEntry {
    public long time;
}
