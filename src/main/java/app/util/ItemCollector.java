package app.util;

import android.view.View;

import java.util.Iterator;

/**
 * Contract only: subclasses decide how items from the iterator are collected and how a view is
 * bound.
 */
public abstract class ItemCollector<T> {
    public abstract Object collectItems(Iterator<? extends T> iterator, j6.d<? super g6.e_2> continuation);

    public abstract void bindView(View view, j6.d continuation);
}
