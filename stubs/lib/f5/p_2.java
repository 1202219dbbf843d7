// Stand-in for the minified name of com.google.common.collect.ImmutableList: e is EMPTY_ITR (b_2,
// its Itr), a_2 its Builder (c add, e build). Read only as a class-initialization leftover
// (MediaPlayer) and used by ResponseHandler.b, a library branch nothing in the app reaches: plain
// stand-in types.
package f5;

public final class p_2 {
    public static final b_2 e = new b_2();

    private p_2() {
    }

    public static final class a_2<E> {
        public a_2<E> c(E element) {
            return this;
        }

        public d0_2 e() {
            return d0_2.h;
        }
    }

    public static final class b_2 {
    }
}
