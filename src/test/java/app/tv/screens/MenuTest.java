/*
 * Robolectric tests drive the TV app's menu through the Host helper. Each test launches the main
 * activity, logs the account "ana" in against the in-process test server, and sends typed text,
 * clicks, D-pad keys and dialog answers by view id. Assertions check the menu's views (visibility,
 * focus, text, tags) as well as the server's own records: accounts, devices, sessions, activations
 * and messages. The device and password tests change the shared account and restore it in a
 * finally block, so later tests in the class still find the original data.
 */
package app.tv.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.maxvibe.oletv.R;
import br.tv.ole.oletv.MainActivity;

import api.ApiClientHolder;
import host.Host;
import model.DeviceInfo;
import server.Account;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Runs once before any test of the class, so every test talks to the same server and its
     * accounts.
     */
    @BeforeClass
    public static void startServer() {
        Host.startServer();
    }

    /** Logs ana in from the start screen and goes fullscreen; returns the player screen. */
    static MainFragment login(MainActivity activity) throws Exception {
        // Gives the start screen a second to appear before its fields are typed into.
        Host.settle(1000);
        // The three actions are split on ';' and run in order, so both fields are filled before
        // the login button is clicked.
        for (String action : "type:username=ana;type:password=ana12345;click:buttonLogin".split(";")) {
            Host.act(activity, action);
        }
        // Polls every 100 ms for up to 10 s until the player state is ACTIVE and the video
        // fragment exists; on timeout it just falls through without asserting.
        for (int i = 0; i < 100 && !(activity.playerState == ApiClientHolder.PlayerState.ACTIVE && activity.videoFragment != null); i++) {
            Host.settle(100);
        }
        Host.settle(1000);
        // The center key takes the player fullscreen, the state the menu tests start from.
        Host.act(activity, "key:DPAD_CENTER");
        return (MainFragment) activity.videoFragment;
    }

    /** Waits up to 8 s for a view of the menu to become visible. */
    static void await(MainFragment fragment, int id) throws Exception {
        // Checks menuView for null first, because the menu view only exists while the menu is
        // open; callers assert the visibility themselves after waiting.
        for (int i = 0; i < 80 && (fragment.menuView == null || fragment.menuView.findViewById(id).getVisibility() != View.VISIBLE); i++) {
            Host.settle(100);
        }
    }

    static String text(MainFragment fragment, int id) {
        // Needs the menu to be open and the id to name a TextView inside it.
        return ((TextView) fragment.menuView.findViewById(id)).getText().toString();
    }

    static void clickItem(GridView grid, int position) throws Exception {
        // Builds a fresh item view from the adapter (no view is recycled) and passes the position
        // as both position and id, then settles so the click handlers have run.
        View view = grid.getAdapter().getView(position, null, grid);
        grid.performItemClick(view, position, position);
        Host.settle(200);
    }

    @Test
    public void menuOpensFromKeyButtonAndGuideAndFollowsLoginState() throws Exception {
        MainActivity activity = (MainActivity) Host.launch();
        MainFragment fragment = login(activity);
        Host.act(activity, "key:MENU");
        assertNotNull(fragment.menuView);
        assertEquals(View.VISIBLE, fragment.menuView.findViewById(R.id.menuPaneMessages).getVisibility());
        // With false the account loses My Account, so focus from parental control skips it and
        // goes straight down to Cancel; passing true below restores both.
        activity.onAccountChanged("Ana", false);
        Host.settle(300);
        assertEquals(View.GONE, fragment.menuView.findViewById(R.id.menuButtonMyAccount).getVisibility());
        assertEquals(R.id.menuButtonCancel, fragment.menuView.findViewById(R.id.menuButtonParentalControl).getNextFocusDownId());
        activity.onAccountChanged("Ana", true);
        Host.settle(300);
        assertEquals(View.VISIBLE, fragment.menuView.findViewById(R.id.menuButtonMyAccount).getVisibility());
        assertEquals(R.id.menuButtonMessages, fragment.menuView.findViewById(R.id.menuButtonParentalControl).getNextFocusDownId());
        Host.act(activity, "click:menuButtonCancel");
        assertNull(fragment.menuView);
        // After Cancel closes the menu, the buttons pane opens it again and the MENU key toggles
        // it shut; the guide's close button opens it once more.
        Host.act(activity, "click:buttonsPaneMenu");
        assertNotNull(fragment.menuView);
        Host.act(activity, "key:MENU");
        assertNull(fragment.menuView);
        Host.act(activity, "key:GUIDE");
        Host.settle(1500);
        Host.act(activity, "click:windowClose");
        assertNotNull(fragment.menuView);
    }

    @Test
    public void messageOpensAndIsMarkedReadAfterFiveSeconds() throws Exception {
        MainActivity activity = (MainActivity) Host.launch();
        MainFragment fragment = login(activity);
        int unread = fragment.app.messageLoader.unreadCount;
        // The test data must hold at least one unread message for the read mark to be observable.
        assertTrue(unread > 0);
        assertTrue(((TextView) fragment.buttonsPane.findViewById(R.id.buttonsPaneMessages)).getText().toString().contains("(" + unread + ")"));
        Host.act(activity, "key:MENU");
        GridView grid = (GridView) fragment.menuView.findViewById(R.id.messagesGrid);
        int row = 0;
        // Scans to the first message whose readTime is still 0, i.e. an unread one.
        while (((app.model.Message) grid.getAdapter().getItem(row)).readTime != 0L) {
            row++;
        }
        app.model.Message message = (app.model.Message) grid.getAdapter().getItem(row);
        clickItem(grid, row);
        assertEquals(message.title, text(fragment, R.id.messageTitle));
        assertEquals(message.content, text(fragment, R.id.messageContent));
        // Waits six seconds so the delayed read mark has fired locally and reached the server.
        Host.settle(6000);
        assertEquals(unread - 1, fragment.app.messageLoader.unreadCount);
        long readOnServer = 0L;
        for (JSONObject record : Host.server.accounts.get("ana").messages) {
            // Keeps the readTime of the server record whose id matches the opened message; other
            // records leave the value unchanged.
            readOnServer = record.getLong("id") == message.id ? record.getLong("readTime") : readOnServer;
        }
        assertTrue(readOnServer > 0L);
        assertTrue(((TextView) fragment.buttonsPane.findViewById(R.id.buttonsPaneMessages)).getText().toString().contains("(" + (unread - 1) + ")"));
        Host.act(activity, "key:BACK");
        assertEquals(View.GONE, fragment.menuView.findViewById(R.id.menuPaneViewMessage).getVisibility());
        assertEquals(View.VISIBLE, fragment.menuView.findViewById(R.id.menuPaneMessages).getVisibility());
        // Back returns from the message view to the list and gives the grid the focus again.
        assertTrue(grid.isFocused());
    }

    @Test
    public void myDevicesTogglesOnlyFreeDevicesAndRemovesSelected() throws Exception {
        MainActivity activity = (MainActivity) Host.launch();
        MainFragment fragment = login(activity);
        Account ana = Host.server.accounts.get("ana");
        try {
            Host.act(activity, "key:MENU");
            Host.act(activity, "key:DPAD_DOWN");
            Host.settle(1000);
            GridView grid = (GridView) fragment.menuView.findViewById(R.id.myDevicesGrid);
            assertEquals(ana.devices.size(), grid.getAdapter().getCount());
            View remove = fragment.menuView.findViewById(R.id.menuButtonRemoveDevice);
            adapters.DeviceAdapter adapter = (adapters.DeviceAdapter) grid.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                DeviceInfo device = (DeviceInfo) adapter.getItem(i);
                // A device can be selected only if it is not locked and is not the device this
                // session runs on.
                boolean free = !device.locked && !device.id.equals(fragment.app.accountSession.getDeviceId());
                clickItem(grid, i);
                // The device id serves as the failure message, so a mismatch names the device
                // whose selection disagrees with its freedom.
                assertEquals(device.id, free, adapter.selected.contains(device));
                if (free) {
                    // A second click deselects the device and leaves nothing selected, which must
                    // disable Remove; a third click selects it again, so every free device ends up
                    // selected.
                    clickItem(grid, i);
                    assertFalse(remove.isEnabled());
                    clickItem(grid, i);
                }
            }
            assertTrue(remove.isEnabled());
            // The D-pad reaches it: into the grid, down out of it to the buttons, left.
            for (String key : "RIGHT;DOWN;DOWN;LEFT".split(";")) {
                Host.act(activity, "key:DPAD_" + key);
            }
            assertTrue(remove.isFocused());
            Host.act(activity, "key:DPAD_CENTER");
            Host.settle(1500);
            // Only the free device is deleted on the server, while the other stays, and the grid
            // reloads with the server's count.
            assertFalse(ana.devices.containsKey("ana-quarto"));
            assertTrue(ana.devices.containsKey("ana-sala"));
            assertEquals(ana.devices.size(), ((GridView) fragment.menuView.findViewById(R.id.myDevicesGrid)).getAdapter().getCount());
            assertTrue(fragment.menuView.findViewById(R.id.myDevicesGrid).isFocused());
        } finally {
            // Puts the removed device back, unlocked, so the other tests see the full device list.
            ana.devices.put("ana-quarto", new Account.Device("ana-quarto", "TV do quarto", false));
        }
    }

    @Test
    public void newDeviceShowsCodeThenUsedOpensMyDevicesAndExpiredSaysSo() throws Exception {
        MainActivity activity = (MainActivity) Host.launch();
        MainFragment fragment = login(activity);
        Host.act(activity, "key:MENU");
        Host.act(activity, "click:menuButtonMyDevices");
        Host.act(activity, "click:menuButtonNewDevice");
        Host.settle(1000);
        ImageView qr = (ImageView) fragment.menuView.findViewById(R.id.deviceActivationCode);
        // The pane has nothing to focus: its button in the menu keeps the D-pad's focus.
        assertTrue(fragment.menuView.findViewById(R.id.menuButtonMyDevices).isFocused());
        // The QR image's tag carries the activation code it draws.
        String code = (String) qr.getTag();
        assertNotNull(code);
        assertNotNull(qr.getDrawable());
        // Marking the code used on the server makes the app leave the new-device pane and show My
        // Devices.
        Host.server.activations.get(code).put("used", true);
        await(fragment, R.id.menuPaneMyDevices);
        assertEquals(View.VISIBLE, fragment.menuView.findViewById(R.id.menuPaneMyDevices).getVisibility());
        assertEquals(View.GONE, fragment.menuView.findViewById(R.id.menuPaneNewDevice).getVisibility());
        Host.act(activity, "click:menuButtonNewDevice");
        Host.settle(1000);
        String second = (String) qr.getTag();
        assertFalse(code.equals(second));
        // An expiry of 0 makes the code expired; the app then clears the tag, which the loop below
        // waits up to 8 s for.
        Host.server.activations.get(second).put("expiresAt", 0L);
        for (int i = 0; i < 80 && qr.getTag() != null; i++) {
            Host.settle(100);
        }
        assertEquals(activity.getString(R.string.code_expired), text(fragment, R.id.deviceActivationMessage));
        assertEquals(View.VISIBLE, fragment.menuView.findViewById(R.id.menuPaneNewDevice).getVisibility());
        // Dropping ana's sessions makes the next code request fail, which shows the generic
        // unknown error.
        Host.server.sessions.values().removeIf(session -> session.account.username.equals("ana"));
        Host.act(activity, "click:menuButtonNewDevice");
        Host.settle(700);
        assertEquals(activity.getString(R.string.error_unknown), text(fragment, R.id.deviceActivationMessage));
    }

    @Test
    public void changePasswordShowsEachServerResult() throws Exception {
        MainActivity activity = (MainActivity) Host.launch();
        MainFragment fragment = login(activity);
        Account ana = Host.server.accounts.get("ana");
        try {
            Host.act(activity, "key:MENU");
            Host.act(activity, "click:menuButtonMyAccount");
            Host.act(activity, "click:menuButtonChangePassword");
            // Each step gives the current password, the new password, and the name of the string
            // resource the server's answer must show.
            String[][] steps = {{"errada12", "novaSenha1", "verify_current_password"}, {"ana12345", "curta", "new_password_too_short"}};
            for (String[] step : steps) {
                Host.act(activity, "type:menuMyAccountCurrentPassword=" + step[0]);
                Host.act(activity, "type:menuMyAccountNewPassword=" + step[1]);
                Host.act(activity, "click:menuButtonChangePasswordConfirm");
                Host.settle(700);
                // Resolves the resource name to its id at run time, so each step can name its
                // expected message as plain text.
                int id = activity.getResources().getIdentifier(step[2], "string", activity.getPackageName());
                assertEquals(activity.getString(id), text(fragment, R.id.menuMyAccountPasswordMessage));
            }
            // Neither failed attempt may change the stored password.
            assertEquals("ana12345", ana.password);
            // Only the new field is typed: the current field still holds ana12345 from the last
            // step.
            Host.act(activity, "type:menuMyAccountNewPassword=novaSenha1");
            Host.act(activity, "click:menuButtonChangePasswordConfirm");
            await(fragment, R.id.menuPaneMyAccount);
            assertEquals("novaSenha1", ana.password);
            assertEquals(activity.getString(R.string.password_changed), text(fragment, R.id.menuMyAccountMessage));
            Host.act(activity, "click:menuButtonChangePassword");
            // With the session gone, the next change request fails and shows the unknown error.
            Host.server.sessions.values().removeIf(session -> session.account == ana);
            Host.act(activity, "type:menuMyAccountCurrentPassword=novaSenha1");
            Host.act(activity, "click:menuButtonChangePasswordConfirm");
            Host.settle(700);
            assertEquals(activity.getString(R.string.error_unknown), text(fragment, R.id.menuMyAccountPasswordMessage));
        } finally {
            // Restores the password whatever failed, since later tests log in with ana12345.
            ana.password = "ana12345";
        }
    }

    @Test
    public void audioChoiceIsSavedAndLogoutEndsTheSession() throws Exception {
        MainActivity activity = (MainActivity) Host.launch();
        MainFragment fragment = login(activity);
        Host.act(activity, "key:MENU");
        Host.act(activity, "click:menuButtonAudio");
        assertFalse(text(fragment, R.id.menuAudioLabel).isEmpty());
        // Dubbed audio is selected when no choice has been saved yet.
        assertTrue(fragment.menuView.findViewById(R.id.menuAudioDubbed).isSelected());
        // Picking original audio closes the menu and stores the choice under Setup/originalAudio.
        Host.act(activity, "click:menuAudioOriginal");
        assertNull(fragment.menuView);
        assertTrue(fragment.app.preferenceStore.getBoolean("Setup", "originalAudio", false));
        int sessions = Host.server.sessions.size();
        Host.act(activity, "key:MENU");
        Host.act(activity, "click:menuButtonMyAccount");
        Host.act(activity, "click:menuButtonLogout");
        // Confirms the logout dialog by its localized yes label.
        Host.act(activity, "dialog:" + activity.getString(R.string.yes));
        Host.settle(1500);
        assertEquals(ApiClientHolder.PlayerState.LOGIN, activity.playerState);
        // Logging out returns the activity to the login state and removes exactly one session from
        // the server.
        assertEquals(sessions - 1, Host.server.sessions.size());
    }
}
