/*
 * Plain stand-in type for the items ItemComparator kind 5 orders by position. It stands for a
 * minified library class that is not in this checkout; nothing in the app reaches that kind.
 */
package layout;

public final class ChannelLayout {
    public static final class LayoutItem {
        public int position;
    }
}
