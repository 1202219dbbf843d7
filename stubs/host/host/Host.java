// Host stand-in: what the device and its user do to the app under Robolectric (launch from the
// launcher intent, keys, clicks, typed text, waiting), and what a person would see (the texts of
// the visible views, a PNG of the window).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;

public final class Host {
    public static BackendServer server;

    private Host() {
    }

    /**
     * Starts the backend stand-in once per JVM on the port the build reserved (backend.port), where
     * the app's api.url setting points.
     */
    public static synchronized void startServer() {
        if (server == null) {
            server = new BackendServer();
            server.start(Integer.getInteger("backend.port", 8080));
        }
    }

    /** Builds the launcher's activity from its launcher intent and brings it to the screen. */
    public static Activity launch() throws Exception {
        // A TV box is driven by keys, not touch: without this, views that are focusable only
        // outside touch mode could not take the D-pad's focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Intent intent = new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets ms of time pass on the main looper while the app's background threads run for real. */
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One user action: key:NAME (a KeyEvent name without KEYCODE_), click:ID, type:ID=TEXT,
     * wait:MS. Each action is followed by a short settle.
     */
    public static void act(Activity activity, String action) throws InterruptedException {
        String verb = action.substring(0, action.indexOf(':'));
        String arg = action.substring(action.indexOf(':') + 1);
        switch (verb) {
            case "key":
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg);
                long now = SystemClock.uptimeMillis();
                boolean handled = activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
                activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
                // What the device's window does with an arrow no view took: focus moves that way,
                // or, where nothing has the focus yet, goes to the window's default view.
                int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                        : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
                View focused = activity.getWindow().getDecorView().findFocus();
                if (!handled && direction != 0 && focused == null) {
                    activity.getWindow().getDecorView().restoreDefaultFocus();
                } else if (!handled && direction != 0) {
                    View next = focused.focusSearch(direction);
                    if (next != null) {
                        next.requestFocus(direction);
                    }
                }
                break;
            case "click":
                view(activity, arg).performClick();
                break;
            case "type":
                ((TextView) view(activity, arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "wait":
                settle(Long.parseLong(arg));
                return;
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
        settle(300);
    }

    public static View view(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.getWindow().getDecorView().findViewById(id);
        if (view == null) {
            throw new IllegalStateException("no view " + idName + " on screen");
        }
        return view;
    }

    /** The texts of the visible text views, in layout order, one per line as id: text. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String name = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
            out.append(name).append(": ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Prints what the screen shows and writes target/run/<step>.png. */
    public static void show(Activity activity, String step) throws Exception {
        View focus = activity.getWindow().getDecorView().findFocus();
        String focused = focus == null ? "none" : focus.getId() == View.NO_ID ? focus.getClass().getSimpleName() : focus.getResources().getResourceEntryName(focus.getId());
        System.out.println("== " + step + " (focus: " + focused + ")\n" + texts(activity));
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1280;
        int height = root.getHeight() > 0 ? root.getHeight() : 720;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File dir = new File("target/run");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, step.split(" ")[0] + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
