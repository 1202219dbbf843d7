// The start of the program here: Robolectric stands in for the Android device. It starts the
// backend stand-in (stubs/server), builds MainActivity from its launcher intent, runs the user's
// actions (-Dactions="..." or -Dactions.file=PATH) and after each step prints the visible texts,
// toasts, dialog and web page and writes a PNG of the window under target/run/. As the system
// would, it creates the activities the app starts, hands an intent to a singleTop activity it
// already has, and stops with "finished" once the first activity finishes.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class Launch {
    /** The activities of the task, the one on screen first. */
    private final Deque<ActivityController<? extends Activity>> task = new ArrayDeque<>();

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
        this.task.push(Host.start(Host.launcherIntent()));
        Activity activity = this.task.peek().get();
        Host.settle(1500);
        Host.show(activity, "start");
        int step = 0;
        for (String action : actions.split("[;\n]")) {
            if (!action.trim().isEmpty()) {
                step++;
                Host.act(activity, action.trim());
                activity = this.next();
                Host.show(activity, step + " " + action.trim());
                if (activity.isFinishing()) {
                    System.out.println("finished");
                    return;
                }
            }
        }
    }

    /**
     * What the system does after a step with the activities the app started (a request without a
     * component, such as the permission dialog, waits for grant:) and with finished ones; returns
     * the activity on screen.
     */
    private Activity next() throws Exception {
        Intent intent;
        while ((intent = shadowOf(this.task.peek().get()).getNextStartedActivity()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            ActivityController<? extends Activity> existing = null;
            for (ActivityController<? extends Activity> controller : this.task) {
                existing = controller.get().getClass().getName().equals(intent.getComponent().getClassName()) ? controller : existing;
            }
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            if (existing != null && singleTop && (existing == this.task.peek() || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
                // The activities above it close; it gets the intent as a new one.
                boolean back = existing != this.task.peek();
                while (this.task.peek() != existing) {
                    this.task.pop().pause().stop().destroy();
                }
                (back ? existing.restart() : existing.pause()).newIntent(intent).resume();
            } else {
                ActivityController<? extends Activity> below = this.task.peek().pause();
                this.task.push(Host.start(intent));
                below.stop();
            }
        }
        while (this.task.size() > 1 && this.task.peek().get().isFinishing()) {
            this.task.pop().pause().stop().destroy();
            this.task.peek().restart().resume();
        }
        return this.task.peek().get();
    }
}
