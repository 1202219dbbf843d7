package app.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;

public final class IterableUtils extends ListBase {
    /**
     * Drains the sequence, then picks the return type by size. 0 items gives the shared
     * EmptyList.INSTANCE, 1 gives an immutable singletonList, and 2 or more gives the ArrayList
     * itself. Only the last case is sure to be mutable.
     */
    public static final List toList(Sequence sequence) {
        List arrayList = new ArrayList();
        for (Iterator iterator = sequence.iterator(); iterator.hasNext(); ) {
            arrayList.add(iterator.next());
        }
        int size = arrayList.size();
        if (size == 0) {
            return EmptyList.INSTANCE;
        }
        if (size != 1) {
            return arrayList;
        }
        List singletonList = Collections.singletonList(arrayList.get(0));
        Intrinsics.checkNotNullExpressionValue(singletonList, "singletonList(element)");
        return singletonList;
    }
}
