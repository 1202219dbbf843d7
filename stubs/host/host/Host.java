// Host stand-in: what the device and its user do to the app under Robolectric (launch from the
// launcher intent, keys (a media key that the activity leaves goes to the active media session),
// taps, swipes, typed text, waiting with the system's minute tick, a dialog's buttons, the answer
// to a permission request, a QR code held in front of the camera), and what a person would see
// (the texts of the visible views, toasts, dialogs, the text of a web page, a PNG of the window).
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager.RemoteUserInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import server.BackendServer;

public final class Host {
    public static BackendServer server;
    /** How many of the app's toasts show() has printed. */
    private static int toastsPrinted;
    /** The clock's minute when time last passed, for the minute tick. */
    private static long minute;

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
        return start(launcherIntent()).get();
    }

    /** The intent that the device's launcher starts the app with. */
    public static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        return new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Creates the activity that an intent names, from that intent, and brings it to the screen. */
    public static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // A TV box is driven by keys, not touch: without this, views that are focusable only
        // outside touch mode could not take the D-pad's focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Lets ms of time pass on the main looper while the app's background threads run for real; as
     * the system does, it broadcasts ACTION_TIME_TICK each time the clock's minute changes.
     */
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            long now = System.currentTimeMillis() / 60000L;
            if (minute != 0 && now != minute) {
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            }
            minute = now;
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One user action: key:NAME (a KeyEvent name without KEYCODE_), click:ID (a finger's tap),
     * swipe:ID=DX,DY (a finger's swipe from the view's middle), type:ID=TEXT, wait:MS, dialog:TEXT
     * (the showing dialog's button of that text), grant:NAME (allows android.permission.NAME on
     * the pending request), camera:TEXT (a QR code of TEXT in front of the camera the activity
     * opened). Each action is followed by a short settle.
     */
    public static void act(Activity activity, String action) throws InterruptedException {
        String verb = action.substring(0, action.indexOf(':'));
        String arg = action.substring(action.indexOf(':') + 1);
        switch (verb) {
            case "key":
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg);
                long now = SystemClock.uptimeMillis();
                // While a dialog shows, its window has the keys.
                Dialog shown = dialog();
                Window.Callback target = shown != null ? shown : activity;
                View window = (shown != null ? shown.getWindow() : activity.getWindow()).getDecorView();
                KeyEvent down = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0);
                KeyEvent up = new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0);
                boolean handled = target.dispatchKeyEvent(down);
                target.dispatchKeyEvent(up);
                // A media key that the window left goes to the active media session, on its own
                // handler, as the system's media session service sends it.
                MediaSession session = ShadowActiveMediaSession.active();
                if (!handled && KeyEvent.isMediaSessionKey(code) && session != null) {
                    for (KeyEvent event : new KeyEvent[] {down, up}) {
                        ReflectionHelpers.callInstanceMethod(session, "dispatchMediaButton",
                                ClassParameter.from(RemoteUserInfo.class, new RemoteUserInfo("android", Process.myPid(), Process.SYSTEM_UID)),
                                ClassParameter.from(Intent.class, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event)));
                    }
                }
                // What the device's window does with an arrow no view took: focus moves that way,
                // or, where nothing has the focus yet, goes to the window's default view.
                int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                        : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
                View focused = window.findFocus();
                if (!handled && direction != 0 && focused == null) {
                    window.restoreDefaultFocus();
                } else if (!handled && direction != 0) {
                    View next = focused.focusSearch(direction);
                    if (next != null) {
                        next.requestFocus(direction);
                    }
                }
                break;
            case "click":
                tap(view(activity, arg));
                break;
            case "swipe":
                String[] by = arg.substring(arg.indexOf('=') + 1).split(",");
                touch(view(activity, arg.substring(0, arg.indexOf('='))), Float.parseFloat(by[0]), Float.parseFloat(by[1]));
                break;
            case "dialog":
                Dialog dialog = dialog();
                for (View button : shown(dialog == null ? null : dialog.getWindow().getDecorView(), new ArrayList<>())) {
                    if (button instanceof Button && ((Button) button).getText().toString().equals(arg)) {
                        tap(button);
                        settle(300);
                        return;
                    }
                }
                throw new IllegalStateException("no dialog button " + arg + " on screen");
            case "grant":
                // The user's "allow" in the system's permission dialog: the system grants it and
                // tells the activity the results of its request.
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (request == null) {
                    throw new IllegalStateException("no permission request");
                }
                shadowOf(activity.getApplication()).grantPermissions("android.permission." + arg);
                int[] results = new int[request.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
                }
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            case "camera":
                try {
                    Camera camera = null;
                    for (Field field : activity.getClass().getFields()) {
                        camera = field.getType() == Camera.class ? (Camera) field.get(activity) : camera;
                    }
                    if (camera == null) {
                        throw new IllegalStateException("no camera open");
                    }
                    // A preview frame in the camera's default NV21 format: the luminance of the QR
                    // code (white around it), then the colour bytes.
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    BitMatrix qr = new QRCodeWriter().encode(arg, BarcodeFormat.QR_CODE, size.width, size.height);
                    byte[] frame = new byte[size.width * size.height * 3 / 2];
                    for (int i = 0; i < size.width * size.height; i++) {
                        frame[i] = (byte) (qr.get(i % size.width, i / size.width) ? 0 : 255);
                    }
                    shadowOf(camera).invokePreviewCallback(frame);
                } catch (WriterException | IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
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

    /**
     * A finger's tap at the middle of view: a touch down and up, sent through its window. A view
     * that no finger can reach (not shown, of no size, or disabled) is clicked with performClick(),
     * as click: always did, which tests rely on.
     */
    public static void tap(View view) {
        if (!view.isShown() || !view.isEnabled() || view.getWidth() == 0 || view.getHeight() == 0) {
            view.performClick();
            return;
        }
        touch(view, 0, 0);
    }

    /**
     * A finger's touch sent through the view's window: down at the view's middle, moved by dx,dy
     * pixels and lifted, in 30 ms (quick enough for a fling).
     */
    private static void touch(View view, float dx, float dy) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        if (dx != 0 || dy != 0) {
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 15, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** The dialog showing on top, or null. */
    private static Dialog dialog() {
        Dialog top = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            top = dialog.isShowing() ? dialog : top;
        }
        return top;
    }

    /** The shown views from view down, in layout order. */
    private static List<View> shown(View view, List<View> out) {
        if (view != null && view.isShown()) {
            out.add(view);
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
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
        for (View view : shown(activity.getWindow().getDecorView(), new ArrayList<>())) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                String name = view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
                out.append(name).append(": ").append(((TextView) view).getText()).append('\n');
            }
        }
        return out.toString();
    }

    /**
     * Prints what the screen shows (texts; the text of the page a shown web view loaded, tags
     * removed; the toasts shown since the last call; the showing dialog's message and buttons)
     * and writes target/run/<step>.png.
     */
    public static void show(Activity activity, String step) throws Exception {
        Dialog dialog = dialog();
        View focus = (dialog != null ? dialog.getWindow() : activity.getWindow()).getDecorView().findFocus();
        String focused = focus == null ? "none" : focus.getId() != View.NO_ID ? focus.getResources().getResourceEntryName(focus.getId())
                : focus instanceof TextView ? "\"" + ((TextView) focus).getText() + "\"" : focus.getClass().getSimpleName();
        StringBuilder out = new StringBuilder(texts(activity));
        for (View view : shown(activity.getWindow().getDecorView(), new ArrayList<>())) {
            ShadowWebView.LoadData page = view instanceof WebView ? shadowOf((WebView) view).getLastLoadData() : null;
            if (page != null) {
                out.append("web: ").append(page.data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()).append('\n');
            }
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsPrinted < toasts.size(); toastsPrinted++) {
            out.append("toast: ").append((String) ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsPrinted)), "text")).append('\n');
        }
        if (dialog != null) {
            List<String> message = new ArrayList<>();
            List<String> buttons = new ArrayList<>();
            for (View view : shown(dialog.getWindow().getDecorView(), new ArrayList<>())) {
                if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                    (view instanceof Button ? buttons : message).add(((TextView) view).getText().toString());
                }
            }
            out.append("dialog: ").append(String.join(" ", message)).append(' ').append(buttons).append('\n');
        }
        System.out.println("== " + step + " (focus: " + focused + ")\n" + out);
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1280;
        int height = root.getHeight() > 0 ? root.getHeight() : 720;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File dir = new File("target/run");
        dir.mkdirs();
        try (FileOutputStream png = new FileOutputStream(new File(dir, step.split(" ")[0] + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
