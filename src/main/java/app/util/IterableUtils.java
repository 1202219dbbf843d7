package app.util;

import h6.h_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class IterableUtils extends ListBase {
    /**
     * Drains the sequence, then picks the return type by size. 0 items gives the shared h_2.d, 1
     * gives an immutable singletonList, and 2 or more gives the ArrayList itself. Only the last
     * case is sure to be mutable.
     */
    public static final List toList(ItemSequence sequence) {
        List arrayList = new ArrayList();
        for (Iterator iterator = sequence.iterator(); iterator.hasNext(); ) {
            arrayList.add(iterator.next());
        }
        int size = arrayList.size();
        if (size == 0) {
            return h_2.d;
        }
        if (size != 1) {
            return arrayList;
        }
        List singletonList = Collections.singletonList(arrayList.get(0));
        q6.e_2.d(singletonList, "singletonList(element)");
        return singletonList;
    }
}
