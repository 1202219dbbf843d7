// Stand-in for the minified name of com.google.android.exoplayer2.util.NetworkTypeObserver (c is
// getNetworkType) and its Listener a_2 (a is onNetworkTypeChanged). Only TaskDispatcher case 22, a
// library branch nothing in the app reaches, names them: plain stand-in types.
package b5;

public abstract class w_2 {
    public abstract int c();

    public interface a_2 {
        void a(int networkType);
    }
}
