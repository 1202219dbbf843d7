// Stand-in for the minified name of com.google.common.collect.Ordering. Only ResponseHandler.b, a
// library branch nothing in the app reaches, names it: a plain stand-in type.
package f5;

public final class c0_2<T> {
}
