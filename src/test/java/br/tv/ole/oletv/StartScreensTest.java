/*
 * Drives MainActivity through its player states under Robolectric against the shared backend
 * server: refused and accepted logins and logout, the device limit screen, QR activation through
 * ScannerActivity, a lapsed session and a too-old version, the screen of each state, idle
 * suspension, the privacy policy panel, the volume bar and the double BACK exit. The helpers
 * launch the app and wait at the login form, type credentials, poll for a condition and hold or
 * release server replies. Tests change the server's shared accounts, activations, sessions and
 * data, so some of them clear or remove what they set.
 */
package br.tv.ole.oletv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import br.com.maxvibe.oletv.R;

import api.ApiClientHolder;
import api.ApiClientHolder.PlayerState;
import app.tv.screens.LogoutDialogListener;
import app.tv.screens.MainFragment;
import host.Host;
import model.DeviceInfo;
import server.Account;
import server.BackendServer;
import util.IdGenerator;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    @BeforeClass
    public static void startServer() {
        Host.startServer();
    }

    /**
     * Polls up to 100 times with about 100 ms of settling between checks, so it waits roughly ten
     * seconds at most; it never fails on timeout, so the assertion that follows each wait reports
     * a condition that never came true.
     */
    static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Host.settle(100);
        }
    }

    /**
     * Waiting for LOGIN makes sure the login form exists before a test types into it.
     */
    static MainActivity start() throws Exception {
        MainActivity activity = (MainActivity) Host.launch();
        until(() -> activity.playerState == PlayerState.LOGIN);
        return activity;
    }

    /**
     * Each act settles only 300 ms, so the login reply may still be pending on return; callers
     * follow with until.
     */
    static void login(MainActivity activity, String username, String password) throws Exception {
        Host.act(activity, "type:username=" + username);
        Host.act(activity, "type:password=" + password);
        Host.act(activity, "click:buttonLogin");
    }

    /**
     * Requiring both the ACTIVE state and a MainFragment in videoFragmentContainer makes waits
     * last until the player fragment is actually in place, not just until the state flips.
     */
    static boolean playing(MainActivity activity) {
        return activity.playerState == PlayerState.ACTIVE && activity.getSupportFragmentManager().findFragmentById(R.id.videoFragmentContainer) instanceof MainFragment;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Holds the server's answers to the request until the latch is counted down (3 s at most). */
    public static CountDownLatch holdReplies(String name) {
        CountDownLatch latch = new CountDownLatch(1);
        // The wrapper replaces the handler for good, but once the latch is down await returns at
        // once, so later requests pass straight through; an interrupt also lets the real answer
        // go. If nothing is registered under name, real is null and the wrapped call fails.
        BackendServer.Request real = Host.server.requests.get(name);
        Host.server.requests.put(name, (session, params) -> {
            try {
                latch.await(3, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            return real.answer(session, params);
        });
        return latch;
    }

    static void tick() throws Exception {
        // Sending the minute broadcast directly lets a test fire the clock tick at once instead of
        // waiting for the wall clock's minute to change; the settle lets receivers and any state
        // change run.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        Host.settle(300);
    }

    @Test
    public void loginRefusesBadInputThenGreetsAndLogsOut() throws Exception {
        MainActivity activity = start();
        // On the login screen the privacy button's up-focus leads to the login button.
        assertEquals(R.id.buttonLogin, activity.privacyPolicyButton.getNextFocusUpId());
        String welcome = activity.getString(R.string.welcome, activity.getString(R.string.app_name));
        // Submitting empty fields is refused with login_refused, as is a wrong password below, and
        // the typed username survives the refusal.
        Host.act(activity, "click:buttonLogin");
        until(() -> !text(activity, R.id.loginError).isEmpty());
        assertEquals(activity.getString(R.string.login_refused), text(activity, R.id.loginError));
        login(activity, "ana", "wrong");
        until(() -> !text(activity, R.id.loginError).isEmpty());
        assertEquals(activity.getString(R.string.login_refused), text(activity, R.id.loginError));
        assertEquals("ana", text(activity, R.id.username));
        login(activity, "ana", "ana12345");
        until(() -> playing(activity));
        assertTrue(playing(activity));
        assertEquals(activity.getString(R.string.hello) + ", Ana", text(activity, R.id.accountName));
        // Runs the logout confirmation's click handler directly, with no dialog and button 0.
        new LogoutDialogListener((MainFragment) activity.videoFragment).onClick(null, 0);
        until(() -> activity.playerState == PlayerState.LOGIN);
        // The extra settle after LOGIN lets the form be rebuilt before the cleared username, the
        // welcome text and the released video fragment are checked.
        Host.settle(300);
        assertEquals("", text(activity, R.id.username));
        assertEquals(welcome, text(activity, R.id.accountName));
        assertNull(activity.videoFragment);
    }

    @Test
    public void deviceLimitRemovesTheSelectedDevicesAndLogsInAgain() throws Exception {
        Account bruno = Host.server.accounts.get("bruno");
        // Leaves bruno with exactly two devices, one of them locked, so his login stops at
        // DEVICE_LIMIT.
        bruno.devices.clear();
        bruno.devices.put("bruno-tv", new Account.Device("bruno-tv", "TV", true));
        bruno.devices.put("bruno-celular", new Account.Device("bruno-celular", "Celular", false));
        MainActivity activity = start();
        login(activity, "bruno", "bruno123");
        until(() -> activity.playerState == PlayerState.DEVICE_LIMIT);
        Host.settle(300);
        GridView grid = (GridView) Host.view(activity, "devicesGrid");
        View remove = Host.view(activity, "removeDevices");
        assertEquals(2, grid.getChildCount());
        for (int click = 0; click < 4; click++) {
            // Clicks go to positions 0, 1, 1, 1: the locked device leaves removal disabled, then
            // the phone toggles selected, unselected, selected, so removal is enabled after clicks
            // 1 and 3 and the phone ends as the only selection.
            int position = click == 0 ? 0 : 1;
            grid.performItemClick(grid.getChildAt(position), position, position);
            // The locked device is never selected; the other one toggles.
            assertEquals(click % 2 == 1, remove.isEnabled());
        }
        assertEquals("bruno-celular", activity.deviceStore.selected.get(0).id);
        // Outside fullscreen, arrows still move along the grid (LEFT starts the hidden sequence).
        grid.requestFocus();
        // RIGHT then LEFT must land back on position 0, so the grid keeps arrow navigation.
        Host.act(activity, "key:DPAD_RIGHT");
        Host.act(activity, "key:DPAD_LEFT");
        assertEquals(0, grid.getSelectedItemPosition());
        // The removal is sent off the main thread: a slow server does not hold the screen.
        CountDownLatch reply = holdReplies(IdGenerator.get(16));
        Host.act(activity, "click:removeDevices");
        assertTrue(bruno.devices.containsKey("bruno-celular"));
        // Releasing the latch and settling a second lets the reply arrive and the grid be rebuilt.
        reply.countDown();
        Host.settle(1000);
        // The locked device still fills the account: the list comes back without the removed one.
        assertFalse(bruno.devices.containsKey("bruno-celular"));
        grid = (GridView) Host.view(activity, "devicesGrid");
        assertEquals(1, grid.getCount());
        assertTrue(((DeviceInfo) grid.getAdapter().getItem(0)).locked);
        // With the account emptied, the next removal click lets the login through, and the server
        // then holds exactly one device.
        bruno.devices.clear();
        Host.act(activity, "click:removeDevices");
        until(() -> playing(activity));
        assertTrue(playing(activity));
        assertEquals(1, bruno.devices.size());
    }

    @Test
    public void qrCodeReadByTheScannerLogsTheDeviceIn() throws Exception {
        // An unused activation code for ana that expires one minute from now.
        JSONObject code = new JSONObject().put("username", "ana").put("expiresAt", System.currentTimeMillis() + 60000L).put("used", false);
        Host.server.activations.put("qr-start-test", code);
        MainActivity activity = start();
        Host.act(activity, "click:buttonActivate");
        // The camera permission is requested with request code 200 before any scanner starts.
        assertEquals(200, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The system's permission dialog, not the scanner.
        assertNull(shadowOf(activity).getNextStartedActivity().getComponent());
        // Host grants CAMERA and reports the results to the activity, which only then starts
        // ScannerActivity.
        Host.act(activity, "grant:CAMERA");
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
        Camera.Size size = scanner.camera.getParameters().getPreviewSize();
        // A blank NV21 frame (width × height luminance bytes plus half as many colour bytes,
        // 460800 for 640×480) holds no code, so the scanner keeps running.
        shadowOf(scanner.camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        assertFalse(scanner.isFinishing());
        // Host finds the scanner's public Camera field and feeds a frame with a QR code of this
        // text; the scanner finishes and starts an intent carrying it as activationHash.
        Host.act(scanner, "camera:qr-start-test");
        assertTrue(scanner.isFinishing());
        Intent result = shadowOf(scanner).getNextStartedActivity();
        assertEquals("qr-start-test", result.getStringExtra("activationHash"));
        // Delivering the result intent as a new intent makes the activity log in with the code,
        // which the server then marks used.
        activity.onNewIntent(result);
        until(() -> playing(activity));
        assertTrue(playing(activity));
        assertTrue(code.getBoolean("used"));
        // Logged in, a code read is a session request to approve, not a login of this device.
        String token = activity.apiHolder.app.apiClient.token;
        code.put("used", false);
        activity.onNewIntent(result);
        // After the second read the code stays unused and the token and ACTIVE state are
        // unchanged.
        Host.settle(1000);
        assertFalse(code.getBoolean("used"));
        assertEquals(token, activity.apiHolder.app.apiClient.token);
        assertEquals(PlayerState.ACTIVE, activity.playerState);
    }

    @Test
    public void lapsedSessionAndOldVersionRepliesLeaveTheirScreens() throws Exception {
        MainActivity activity = start();
        login(activity, "ana", "ana12345");
        until(() -> playing(activity));
        // The backend forgets the session: resuming it goes back to the login screen, with no error.
        Host.server.sessions.remove(activity.apiHolder.app.apiClient.token);
        // Resuming sends the forgotten token; the server's refusal must clear the stored token
        // under Authentication/token and return to the login screen with an empty error.
        activity.apiHolder.post(ApiClientHolder.PendingAction.RESUME);
        until(() -> activity.playerState == PlayerState.LOGIN);
        Host.settle(300);
        assertEquals("", text(activity, R.id.loginError));
        assertNull(activity.apiHolder.app.preferenceStore.getString("Authentication", "token", null));
        // Integer.MAX_VALUE is above any app version code, so the next login must end in
        // UPDATE_REQUIRED; the finally removes it even on failure so later tests meet a normal
        // server.
        Host.server.data.put("minVersionCode", Integer.MAX_VALUE);
        try {
            login(activity, "ana", "ana12345");
            until(() -> activity.playerState == PlayerState.UPDATE_REQUIRED);
        } finally {
            Host.server.data.remove("minVersionCode");
        }
        Host.settle(300);
        assertEquals(activity.getString(R.string.start_update_required), text(activity, R.id.startMessage));
    }

    @Test
    public void eachStateShowsItsScreen() throws Exception {
        MainActivity activity = start();
        ApiClientHolder holder = activity.apiHolder;
        // Each row pairs a state with the start message its screen shows, 0 where no message is
        // checked (LOGIN and DEVICE_LIMIT).
        Object[][] screens = {
                {PlayerState.INITIAL, R.string.start_connecting}, {PlayerState.CONNECTING, R.string.start_connecting},
                {PlayerState.OFFLINE, R.string.start_offline}, {PlayerState.LOGIN, 0}, {PlayerState.DEVICE_LIMIT, 0},
                {PlayerState.LOADING, R.string.start_loading_channels}, {PlayerState.UPDATE_REQUIRED, R.string.start_update_required},
                {PlayerState.SUSPEND, R.string.start_suspended}};
        for (Object[] screen : screens) {
            PlayerState state = (PlayerState) screen[0];
            // setState runs on a separate thread, so the change must reach the screen through the
            // main looper that until's settling drives.
            new Thread(() -> holder.setState(state)).start();
            until(() -> activity.playerState == state);
            Host.settle(200);
            int message = (Integer) screen[1];
            if (message != 0) {
                // The state's name as assertion message tells which row failed.
                assertEquals(state.name(), activity.getString(message), text(activity, R.id.startMessage));
            }
            // Only the login screen lets the privacy button lead up to its login button.
            assertEquals(state.name(), state == PlayerState.LOGIN, activity.privacyPolicyButton.isFocusable());
            // Only LOGIN and DEVICE_LIMIT have a login button, only LOADING shows the progress
            // view, and only SUSPEND hides the logo.
            assertEquals(state.name(), state == PlayerState.LOGIN || state == PlayerState.DEVICE_LIMIT, activity.findViewById(R.id.buttonLogin) != null);
            assertEquals(state.name(), state == PlayerState.LOADING, activity.findViewById(R.id.loadingProgress) != null && activity.findViewById(R.id.loadingProgress).isShown());
            assertEquals(state.name(), state == PlayerState.SUSPEND ? View.INVISIBLE : View.VISIBLE, activity.logoContainer.getVisibility());
        }
    }

    @Test
    public void idleSessionSuspendsOnTheClockTickAndAKeyWakesIt() throws Exception {
        MainActivity activity = start();
        login(activity, "ana", "ana12345");
        until(() -> playing(activity));
        // Blanking the clock first shows that the tick is what writes the time back.
        activity.timeView.setText("");
        tick();
        assertFalse(text(activity, R.id.time).isEmpty());
        long now = System.currentTimeMillis();
        // Idle for 60 s less than IDLE_TIMEOUT: the tick must leave the session ACTIVE; both
        // timestamps are set so that neither shows more recent activity.
        activity.idleWatcher.since = activity.lastTouchTime = now - ApiClientHolder.IDLE_TIMEOUT + 60000L;
        tick();
        assertEquals(PlayerState.ACTIVE, activity.playerState);
        // Now idle 60 s past IDLE_TIMEOUT, so the next tick suspends the session.
        activity.idleWatcher.since = activity.lastTouchTime = now - ApiClientHolder.IDLE_TIMEOUT - 60000L;
        tick();
        until(() -> activity.playerState == PlayerState.SUSPEND);
        assertEquals(activity.getString(R.string.start_suspended), text(activity, R.id.startMessage));
        // Any key, here DPAD_DOWN, wakes the suspended session back to playing.
        Host.act(activity, "key:DPAD_DOWN");
        until(() -> playing(activity));
        assertTrue(playing(activity));
    }

    @Test
    public void privacyPolicyOpensByKeyOrTouchAndCloses() throws Exception {
        MainActivity activity = start();
        // Three rounds each open the panel and close it a different way: BACK, DPAD_CENTER, then a
        // tap on the close button, which is also the round that opens by touch.
        for (String close : new String[] {"key:BACK", "key:DPAD_CENTER", "click:privacyPolicyClose"}) {
            if (close.startsWith("click")) {
                long t = android.os.SystemClock.uptimeMillis();
                // Action 0 is MotionEvent.ACTION_DOWN at (1, 1) inside the button; only this down
                // event is sent, and it has to open the panel.
                activity.privacyPolicyButton.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 1f, 1f, 0));
            } else {
                activity.privacyPolicyButton.requestFocus();
                Host.act(activity, "key:DPAD_CENTER");
            }
            until(() -> activity.privacyPolicyContainer.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.privacyPolicyButton.getVisibility());
            Host.act(activity, close);
            // Closing must hide the panel, bring the privacy button back and hand focus to the
            // login button.
            assertEquals(close, View.GONE, activity.privacyPolicyContainer.getVisibility());
            assertEquals(View.VISIBLE, activity.privacyPolicyButton.getVisibility());
            assertTrue(Host.view(activity, "buttonLogin").isFocused());
        }
        // A BACK that closes the panel must not also finish the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void volumeKeysShowTheBarAndBackTwiceWithinTwoSecondsExits() throws Exception {
        MainActivity activity = start();
        for (String key : new String[] {"key:VOLUME_UP", "key:VOLUME_MUTE"}) {
            Host.act(activity, key);
            // Each volume key shows the bar, and two seconds later it is hidden again.
            assertEquals(View.VISIBLE, activity.volumeBar.getVisibility());
            Host.settle(2000);
            assertEquals(View.INVISIBLE, activity.volumeBar.getVisibility());
        }
        // The last BACK press is set 2.1 s ago, outside the two-second window, so the first BACK
        // only arms the exit and the second, within the window, finishes the activity.
        activity.lastBackPressTime = System.currentTimeMillis() - 2100L;
        Host.act(activity, "key:BACK");
        assertFalse(activity.isFinishing());
        Host.act(activity, "key:BACK");
        assertTrue(activity.isFinishing());
    }
}
