package app.util;

/**
 * Stand-in for kotlin.sequences.Sequence (minified into this package); it extends the real
 * interface. Only IterableUtils uses it, and nothing in the app reaches that.
 */
public interface ItemSequence<T> extends kotlin.sequences.Sequence<T> {
}
