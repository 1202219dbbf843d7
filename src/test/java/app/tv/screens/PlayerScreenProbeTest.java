package app.tv.screens;

import android.app.Activity;
import br.com.maxvibe.oletv.R;
import br.tv.ole.oletv.MainActivity;
import host.Host;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerScreenProbeTest {
    @BeforeClass
    public static void startServer() {
        Host.startServer();
    }

    static void p(MainActivity a, String step) {
        MainFragment f = (MainFragment) a.getSupportFragmentManager().findFragmentById(R.id.videoFragmentContainer);
        System.out.println("## " + step + " state=" + a.playerState + " anim=" + a.animating.get() + " frag=" + f
            + (f == null ? "" : " fs=" + f.fullscreen + " media=" + f.player.getCurrentMedia() + " playing=" + f.player.isPlaying()
            + " channels=" + f.app.channelLoader.channelsById.size() + " focus=" + a.getCurrentFocus()
            + " listPane=" + f.channelListPane.getVisibility() + " overlay=" + f.overlayPanel.getVisibility() + " sel=" + f.selectedPosition + " cat=" + f.categoryIndex + " track=" + f.trackPane.getVisibility() + " audio=" + f.player.trackMenu.audioOptionCount + " fav=" + f.app.preferenceStore.mode));
        System.out.println(Host.texts(a));
    }

    @Test
    public void probe() throws Exception {
        MainActivity a = (MainActivity) Host.launch();
        Host.settle(1500);
        for (String s : System.getProperty("probe").split(";")) {
            Host.act(a, s);
            p(a, s);
        }
    }
}
