/*
 * Stand-in for g6.e, the minified kotlin.Unit. It appears only as a type argument of
 * app.util.ItemCollector (nothing in the app reaches it); the real value is kotlin.Unit.INSTANCE.
 */
package g6;

public final class e_2 {
    private e_2() {
    }
}
