// Stand-in for the minified name of com.google.android.exoplayer2.Player. B and u are its
// removeListener/addListener as MediaPlayer calls them with the media session connector's
// listener: they disconnect the real MediaSessionConnector behind that listener from this player,
// or connect it (MediaSessionConnector.setPlayer).
package c3;

import com.google.android.exoplayer2.Player;

public interface a1_2 extends Player {
    void B(i3.a_2.b_2 listener);

    void u(i3.a_2.b_2 listener);
}
