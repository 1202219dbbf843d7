// Stand-in for the minified name of com.google.android.exoplayer2.util.ListenerSet: a_2 is its
// Event (invoke as c), b_2 its IterationFinishedEvent (invoke as d). Only ResponseHandler's library
// branches, which nothing in the app reaches, implement them: plain stand-in types.
package b5;

public final class o_2 {
    private o_2() {
    }

    public interface a_2 {
        void c(Object listener);
    }

    public interface b_2 {
        void d(Object listener, i_2 flags);
    }
}
