/*
 * Stand-in for j6.d, the minified kotlin.coroutines.Continuation; it hands on to (extends) the
 * real kotlin-stdlib interface. Used by app.util.ItemCollector, which nothing in the app reaches.
 */
package j6;

import kotlin.coroutines.Continuation;

public interface d<T> extends Continuation<T> {
}
