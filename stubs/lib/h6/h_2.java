/*
 * Stand-in for h6.h, the minified kotlin.collections.EmptyList. d is its shared instance, handed
 * on to kotlin-stdlib's emptyList(). Used by app.util.IterableUtils, which nothing in the app
 * reaches.
 */
package h6;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class h_2 {
    public static final List d = CollectionsKt.emptyList();

    private h_2() {
    }
}
