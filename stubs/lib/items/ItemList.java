/*
 * Plain stand-in type for the items ItemComparator's fall-through kinds order. It stands for a
 * minified library class that is not in this checkout; nothing in the app reaches those kinds.
 */
package items;

public final class ItemList {
    public static final class ListItem {
        public int order;
    }
}
