// Stand-in for the minified name of com.google.common.collect.RegularImmutableList; h is its
// EMPTY. Read only as a class-initialization leftover (MediaPlayer) and by ResponseHandler.b, a
// library branch nothing in the app reaches: a plain stand-in type.
package f5;

public final class d0_2 {
    public static final d0_2 h = new d0_2();
}
