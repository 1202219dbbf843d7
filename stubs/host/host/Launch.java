// The start of the program here: Robolectric stands in for the Android device. It starts the
// backend stand-in (stubs/server), builds MainActivity from its launcher intent, runs the user's
// actions (-Dactions="..." or -Dactions.file=PATH) and after each step prints the visible texts
// and writes a PNG of the window under target/run/.
package host;

import android.app.Activity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class Launch {
    @BeforeClass
    public static void startServer() {
        Host.startServer();
    }

    @Test
    public void run() throws Exception {
        String actions = System.getProperty("actions", "");
        String file = System.getProperty("actions.file");
        if (file != null) {
            actions = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        }
        Activity activity = Host.launch();
        Host.settle(1500);
        Host.show(activity, "start");
        int step = 0;
        for (String action : actions.split("[;\n]")) {
            if (!action.trim().isEmpty()) {
                step++;
                Host.act(activity, action.trim());
                Host.show(activity, step + " " + action.trim());
            }
        }
    }
}
