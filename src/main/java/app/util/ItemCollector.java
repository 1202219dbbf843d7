/*
 * Abstract contract of two members: collect items from an iterator and bind a view, each taking a
 * Kotlin Continuation.
 */
package app.util;

import android.view.View;

import java.util.Iterator;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public abstract class ItemCollector<T> {
    public abstract Object collectItems(Iterator<? extends T> iterator, Continuation<? super Unit> continuation);

    public abstract void bindView(View view, Continuation continuation);
}
