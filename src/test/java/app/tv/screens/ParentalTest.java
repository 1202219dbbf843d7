/*
 * Drives the parental-control flow against Host's test server as the account ana, whose PIN starts
 * as 1234. Each test launches MainActivity, logs in with MenuTest.login and then clicks or keys
 * through the screens. The three tests cover opening the PIN pane and changing the PIN, the
 * wrong-PIN counter and block held in AccountSession, and the PIN asked for on a restricted
 * channel. The pin helper types each digit with a click on the keypad button that carries it.
 */
package app.tv.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import br.com.maxvibe.oletv.R;
import br.tv.ole.oletv.MainActivity;
import br.tv.ole.oletv.StartScreensTest;

import host.Host;
import session.AccountSession;
import util.IdGenerator;

import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParentalTest {
    @BeforeClass
    public static void startServer() {
        Host.startServer();
    }

    /**
     * Clicks one keypad button per character, so "1234" becomes four clicks, from
     * parentalControlNumber1 to parentalControlNumber4.
     */
    static void pin(MainActivity activity, String digits) throws Exception {
        for (char digit : digits.toCharArray()) {
            Host.act(activity, "click:parentalControlNumber" + digit);
        }
    }

    /**
     * Reads the pane's visibility from the menu view. This only says whether the pane is open; it
     * does not say whether PIN entry is still showing.
     */
    static boolean paneOpen(MainFragment fragment) {
        return fragment.menuView.findViewById(R.id.menuPaneParentalControl).getVisibility() == View.VISIBLE;
    }

    static String message(MainFragment fragment) {
        return MenuTest.text(fragment, R.id.parentalControlPasswordChangeMessage);
    }

    @Test
    public void pinOpensThePaneAndChangesThePinOnlyWhenConfirmed() throws Exception {
        MainActivity activity = (MainActivity) Host.launch();
        MainFragment fragment = MenuTest.login(activity);
        try {
            Host.act(activity, "key:MENU");
            Host.act(activity, "click:menuButtonParentalControl");
            // The menu button asks for the PIN first, and BACK dismisses the entry and gives focus
            // back to the button.
            assertNotNull(fragment.pinEntryView);
            Host.act(activity, "key:BACK");
            assertNull(fragment.pinEntryView);
            assertTrue(fragment.menuView.findViewById(R.id.menuButtonParentalControl).isFocused());
            Host.act(activity, "click:menuButtonParentalControl");
            pin(activity, "1234");
            assertNull(fragment.pinEntryView);
            assertTrue(paneOpen(fragment));
            // A new PIN followed by a different confirmation is refused, and the server's stored
            // PIN stays 1234.
            Host.act(activity, "click:parentalControlButtonChangePassword");
            pin(activity, "5678");
            pin(activity, "5679");
            assertEquals(activity.getString(R.string.confirmation_invalid), message(fragment));
            assertEquals("1234", Host.server.accounts.get("ana").pin);
            Host.act(activity, "click:parentalControlButtonChangePassword");
            pin(activity, "5678");
            // The change is sent off the main thread: while the server is slow, nothing is shown.
            CountDownLatch reply = StartScreensTest.holdReplies(IdGenerator.get(25));
            pin(activity, "5678");
            // The reply is held, so the message left over from the refused attempt is still the
            // one showing.
            assertEquals(activity.getString(R.string.confirmation_invalid), message(fragment));
            // Releasing the latch lets the held reply through, and the settle gives the screen
            // time to show password_changed.
            reply.countDown();
            Host.settle(500);
            assertEquals(activity.getString(R.string.password_changed), message(fragment));
            assertEquals("5678", Host.server.accounts.get("ana").pin);
        } finally {
            // Puts the server's PIN back so that the other tests, which type 1234, still pass even
            // when an assertion above fails.
            Host.server.accounts.get("ana").pin = "1234";
        }
    }

    @Test
    public void threeWrongPinsUnder20sApartBlockFor60s() throws Exception {
        MainActivity activity = (MainActivity) Host.launch();
        MainFragment fragment = MenuTest.login(activity);
        AccountSession session = fragment.app.accountSession;
        Host.act(activity, "key:MENU");
        Host.act(activity, "click:menuButtonParentalControl");
        pin(activity, "0000");
        pin(activity, "0000");
        // Moves the last failure 21 s into the past, so the third wrong PIN comes more than 20 s
        // after the one before it and the count starts again at 1.
        session.lastFailureTime -= 21000L;
        pin(activity, "0000");
        assertEquals(1L, session.failedAttempts);
        pin(activity, "0000");
        pin(activity, "0000");
        assertEquals(3L, session.failedAttempts);
        // Three failures within 20 s block entry, so even the right PIN leaves the pane closed and
        // a block message is shown.
        pin(activity, "1234");
        assertFalse(paneOpen(fragment));
        assertFalse(fragment.blockedMessage.getText().toString().isEmpty());
        // Moving the failure time 61 s back ends the block, and the right PIN then resets the
        // counter to 0.
        session.lastFailureTime -= 61000L;
        pin(activity, "1234");
        assertEquals(0L, session.failedAttempts);
        assertTrue(paneOpen(fragment));
    }

    @Test
    public void restrictedChannelAsksForThePin() throws Exception {
        MainActivity activity = (MainActivity) Host.launch();
        MainFragment fragment = MenuTest.login(activity);
        // Types channel 060, which is restricted, and waits 3 s for it to be tuned.
        for (String action : "key:0;key:6;key:0;wait:3000".split(";")) {
            Host.act(activity, action);
        }
        assertNotNull(fragment.parentalControlView);
        pin(activity, "1234");
        Host.settle(500);
        assertNull(fragment.parentalControlView);
        assertTrue(fragment.app.accountSession.unlocked);
        assertEquals("060", ((model.Channel) fragment.player.getCurrentMedia()).number);
        Host.act(activity, "key:CHANNEL_UP");
        // Locks the session again while another channel plays, so going back down to 060 must ask
        // for the PIN once more.
        fragment.app.accountSession.unlocked = false;
        Host.act(activity, "key:CHANNEL_DOWN");
        Host.settle(1000);
        assertNotNull(fragment.parentalControlView);
        // Stepping down again leaves 060, and the PIN view goes away.
        Host.act(activity, "key:CHANNEL_DOWN");
        Host.settle(1000);
        assertNull(fragment.parentalControlView);
    }
}
