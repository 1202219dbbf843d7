/*
 * Checks the player screen end to end by sending keys, touches and swipes to MainActivity after
 * logging in as ana on Host's server, then reading fields of MainFragment. The helpers form a
 * small pipeline: start launches and logs in, fullscreen presses the centre key, keys and down
 * feed key events, and playing, shown and fragment read the state back. The tests cover entering
 * and leaving fullscreen, channel and category lists, typed numbers, favourites, the order in
 * which panes close, the key-repeat filter, progress and swipes, and the media messages. Some
 * tests change the server's shared data or handlers and put them back in finally blocks.
 */
package app.tv.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.program.RecordingProgram;

import br.com.maxvibe.oletv.R;
import br.tv.ole.oletv.MainActivity;

import host.Host;

import model.Channel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * The player screen driven from MainActivity with keys, as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
    @BeforeClass
    public static void startServer() {
        Host.startServer();
    }

    /** Logs in as ana and waits until the player screen plays its first channel. */
    static MainActivity start() throws Exception {
        MainActivity activity = (MainActivity) Host.launch();
        Host.settle(1000);
        return login(activity);
    }

    static MainActivity login(MainActivity activity) throws Exception {
        Host.act(activity, "type:username=ana");
        Host.act(activity, "type:password=ana12345");
        Host.act(activity, "click:buttonLogin");
        // Polls up to 50 times, 200 ms apart, for a total of 10 s, until the fragment exists and
        // has media. The extra second afterwards lets the first channel settle.
        for (int i = 0; i < 50 && (fragment(activity) == null || fragment(activity).player.getCurrentMedia() == null); i++) {
            Host.settle(200);
        }
        Host.settle(1000);
        return activity;
    }

    static MainFragment fragment(MainActivity activity) {
        // The fragment is looked up by its container id, so this returns null before login has put
        // the fragment in place.
        return (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.videoFragmentContainer);
    }

    /** Logs in and enters fullscreen with the center key on the video. */
    static MainFragment fullscreen(MainActivity activity) throws Exception {
        keys(activity, "DPAD_CENTER");
        Host.settle(400);
        return fragment(activity);
    }

    /**
     * Each name gets a "key:" prefix, so "DPAD_DOWN" is sent as "key:DPAD_DOWN". The keys go one
     * at a time, in order.
     */
    static void keys(MainActivity activity, String... keys) throws Exception {
        for (String key : keys) {
            Host.act(activity, "key:" + key);
        }
    }

    static String playing(MainFragment fragment) {
        // The cast assumes a live channel is playing. With a recording or another media type, it
        // throws ClassCastException.
        return ((Channel) fragment.player.getCurrentMedia()).number;
    }

    /** A tap on the view's top left corner, its padding. */
    static boolean touch(View view) {
        long now = SystemClock.uptimeMillis();
        // The up event is the left operand of the &&, so it is always dispatched. The method
        // returns true only when the view consumed both the down and the up.
        boolean used = view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0)) && used;
    }

    static void down(MainActivity activity, int code, int repeat) {
        long now = SystemClock.uptimeMillis();
        // Sends only a down event with the given repeat count and no up. Calling it with 0, 1, 2
        // imitates a key being held.
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, repeat));
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void centerEntersFullscreenAndBackLeavesIt() throws Exception {
        MainActivity activity = start();
        MainFragment fragment = fragment(activity);
        ConstraintLayout.LayoutParams video = (ConstraintLayout.LayoutParams) activity.videoContainer.getLayoutParams();
        long now = SystemClock.uptimeMillis();
        // The event is dispatched directly rather than through Host.act, so the state in the
        // middle of the transition can be checked before any settle.
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        assertTrue(activity.transitioning && !fragment.fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        Host.settle(600);
        assertTrue(activity.fullscreen.get() && fragment.fullscreen);
        // In fullscreen the video fills the whole height, and the reminder scheduler runs its
        // thread. Leaving fullscreen brings back 70 % and stops the thread.
        assertEquals(1F, video.matchConstraintPercentHeight, 0.001F);
        assertNotNull(fragment.reminderScheduler.thread.get());
        keys(activity, "BACK");
        Host.settle(400);
        assertFalse(activity.fullscreen.get() || fragment.fullscreen);
        assertEquals(0.7F, video.matchConstraintPercentHeight, 0.001F);
        assertNull(fragment.reminderScheduler.thread.get());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
    }

    @Test
    public void channelListSelectsWrapsAndTunes() throws Exception {
        MainActivity activity = start();
        MainFragment fragment = fullscreen(activity);
        assertEquals("001", playing(fragment));
        // The list opens at position 0, and DPAD_UP from there wraps to the last entry. Three
        // downs from count - 1 pass through 0 and 1 and stop on 2, which tunes 003.
        keys(activity, "DPAD_DOWN");
        assertTrue(shown(fragment.channelListPane));
        assertEquals(0, fragment.selectedPosition);
        int count = fragment.channelList.getCount();
        keys(activity, "DPAD_UP");
        assertEquals(count - 1, fragment.selectedPosition);
        keys(activity, "DPAD_DOWN", "DPAD_DOWN", "DPAD_DOWN");
        assertEquals(2, fragment.selectedPosition);
        keys(activity, "DPAD_CENTER");
        assertEquals("003", playing(fragment));
        // A second centre press on the channel that is already tuned closes the list.
        keys(activity, "DPAD_CENTER");
        assertFalse(shown(fragment.channelListPane));
        keys(activity, "DPAD_DOWN", "DPAD_RIGHT", "DPAD_RIGHT");
        assertEquals("Variedades", fragment.categoryAdapter.items.get(fragment.categoryIndex));
        // Moving left wraps from the first category to the last one, which is index size - 1.
        keys(activity, "DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT");
        assertEquals(fragment.categoryAdapter.items.size() - 1, fragment.categoryIndex);
        Channel channel = (Channel) fragment.player.getCurrentMedia();
        keys(activity, "CHANNEL_UP");
        assertEquals(channel.next, fragment.player.getCurrentMedia());
        // Channels form a ring through next and previous. One up and two downs therefore end one
        // step before the starting channel.
        keys(activity, "CHANNEL_DOWN", "CHANNEL_DOWN");
        assertEquals(channel.previous, fragment.player.getCurrentMedia());
    }

    @Test
    public void digitsTypeAChannelNumber() throws Exception {
        MainActivity activity = start();
        MainFragment fragment = fullscreen(activity);
        keys(activity, "0", "7", "5");
        assertEquals("075", fragment.numberView.getText().toString());
        // DEL removes the last digit. "075" with two deletes leaves "0", and then four more digits
        // show that the input takes at least four.
        keys(activity, "DEL", "DEL");
        assertEquals("0", fragment.numberView.getText().toString());
        keys(activity, "0", "5", "9", "9");
        assertEquals("0059", fragment.numberView.getText().toString());
        keys(activity, "DEL");
        // After the last edit the typed "005" is committed once the 2 s pause is over. The input
        // is cleared, the view is hidden and 005 is tuned.
        Host.settle(2000);
        assertNull(fragment.numberInput);
        assertFalse(shown(fragment.numberView));
        assertEquals("005", playing(fragment));
    }

    @Test
    public void favouritesAndLastWatchedRow() throws Exception {
        MainActivity activity = start();
        MainFragment fragment = fullscreen(activity);
        keys(activity, "DPAD_DOWN");
        // A touch on the category list brings up both the buttons pane and the overlay.
        assertTrue(touch(fragment.categoryList));
        assertTrue(shown(fragment.buttonsPane) && shown(fragment.overlayPanel));
        Host.settle(4000);
        keys(activity, "2");
        View row = fragment.channelPane.findViewById(R.id.channelLastWatchedContainer);
        // Polls up to 30 times, 200 ms apart, until focus reaches the first category, which
        // happens after the last-watched row appears.
        for (int i = 0; i < 30 && !fragment.categoryList.getChildAt(0).isFocused(); i++) {
            Host.settle(200);
        }
        assertTrue(shown(row) && fragment.categoryList.getChildAt(0).isFocused());
        assertEquals("002", playing(fragment));
        assertTrue(touch(fragment.gridList));
        fragment.gridList.getChildAt(0).performClick();
        assertEquals("001", playing(fragment));
        keys(activity, "DPAD_DOWN", "PROG_YELLOW");
        // The yellow key marks the selected channel as a favourite, and row 1's text then ends
        // with the favourite mark.
        assertTrue(((TextView) fragment.channelListView.getAdapter().getView(1, null, fragment.channelListView)).getText().toString().endsWith("\u2605"));
        // Marks every channel with id 4 or more as a favourite directly, to fill the list. The
        // next yellow press on channel 2 is then refused with a toast.
        for (Channel channel : fragment.app.channelLoader.channelsById.tailMap(4).values()) {
            channel.favorite = true;
        }
        keys(activity, "DPAD_DOWN", "PROG_YELLOW");
        assertEquals(activity.getString(R.string.favorite_list_full), ShadowToast.getTextOfLatestToast());
        assertFalse(fragment.channelList.getChannel(2).favorite);
        // Moving right reaches the favourites category, which holds 7 channels. Removing one from
        // there goes through a dialog: BACK cancels it and centre confirms, which leaves 6.
        keys(activity, "DPAD_RIGHT");
        assertEquals(7, fragment.channelList.getCount());
        keys(activity, "PROG_YELLOW");
        assertTrue(shown(fragment.dialogView));
        keys(activity, "BACK");
        assertEquals(7, fragment.channelList.getCount());
        keys(activity, "PROG_YELLOW", "DPAD_CENTER");
        assertFalse(shown(fragment.dialogView));
        assertEquals(6, fragment.channelList.getCount());
    }

    @Test
    public void panesAndTheOrderBackClosesThem() throws Exception {
        MainActivity activity = start();
        MainFragment fragment = fullscreen(activity);
        keys(activity, "INFO");
        assertTrue(((TextView) fragment.infoPane.findViewById(R.id.infoTitle)).getText().toString().startsWith("001  Canal Um - "));
        keys(activity, "DPAD_RIGHT");
        // DPAD_RIGHT swaps the info pane for the details pane, so infoPane becomes null.
        assertNull(fragment.infoPane);
        assertTrue(shown(fragment.detailsPane));
        keys(activity, "BACK");
        assertFalse(shown(fragment.detailsPane));
        keys(activity, "PROG_BLUE");
        assertNotNull(fragment.trackPane);
        // Centre in the track pane picks the audio track, closes the pane and shows the label both
        // in the bar and in a popup as "<audio>: <label>".
        keys(activity, "DPAD_CENTER");
        assertNull(fragment.trackPane);
        String label = fragment.player.getAudioLabel();
        assertEquals(label, fragment.audioLabelView.getText().toString());
        assertEquals(activity.getString(R.string.audio) + ": " + label, fragment.popupPane.getText().toString());
        keys(activity, "BACK");
        assertFalse(shown(fragment.popupPane));
        // Stacks the track pane, the info pane and a dialog. Each BACK below then closes only the
        // topmost one (dialog, then info, then track), and the fourth BACK leaves fullscreen.
        keys(activity, "PROG_BLUE", "INFO", "PROG_YELLOW", "PROG_YELLOW");
        assertTrue(shown(fragment.dialogView) && fragment.infoPane != null && fragment.trackPane != null);
        keys(activity, "BACK");
        assertFalse(shown(fragment.dialogView));
        assertNotNull(fragment.infoPane);
        keys(activity, "BACK");
        assertNull(fragment.infoPane);
        assertNotNull(fragment.trackPane);
        keys(activity, "BACK");
        assertNull(fragment.trackPane);
        assertTrue(fragment.fullscreen);
        keys(activity, "BACK");
        Host.settle(400);
        assertFalse(fragment.fullscreen);
    }

    @Test
    public void mediaKeysOnALiveChannel() throws Exception {
        MainActivity activity = start();
        MainFragment fragment = fullscreen(activity);
        keys(activity, "MEDIA_PLAY_PAUSE");
        // A live channel cannot be paused, so play/pause only shows the toast. The record key
        // toggles the recordings view on and off.
        assertEquals(activity.getString(R.string.pause_not_available), ShadowToast.getTextOfLatestToast());
        keys(activity, "MEDIA_RECORD");
        assertTrue(shown(fragment.recordingsView));
        keys(activity, "MEDIA_RECORD");
        assertFalse(shown(fragment.recordingsView));
    }

    @Test
    public void repeatFilterWindows() throws Exception {
        MainActivity activity = start();
        MainFragment fragment = fullscreen(activity);
        Channel channel = (Channel) fragment.player.getCurrentMedia();
        // A repeat that comes right after the press is dropped, so only one step is taken. After
        // 300 ms a repeat counts, and a new press after the up counts too, which ends three
        // channels ahead.
        down(activity, KeyEvent.KEYCODE_CHANNEL_UP, 0);
        down(activity, KeyEvent.KEYCODE_CHANNEL_UP, 1);
        Host.settle(100);
        assertEquals(channel.next, fragment.player.getCurrentMedia());
        Thread.sleep(300);
        down(activity, KeyEvent.KEYCODE_CHANNEL_UP, 2);
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CHANNEL_UP, 0));
        down(activity, KeyEvent.KEYCODE_CHANNEL_UP, 0);
        Host.settle(100);
        assertEquals(channel.next.next.next, fragment.player.getCurrentMedia());
        // Five digit down events, with the blue key pressed between the 1s and the 2s, leave four
        // digits in the input: 1122.
        down(activity, KeyEvent.KEYCODE_1, 0);
        down(activity, KeyEvent.KEYCODE_1, 1);
        keys(activity, "PROG_BLUE");
        down(activity, KeyEvent.KEYCODE_2, 0);
        down(activity, KeyEvent.KEYCODE_2, 1);
        Thread.sleep(150);
        down(activity, KeyEvent.KEYCODE_2, 2);
        assertEquals("1122", fragment.numberInput.toString());
    }

    @Test
    public void hiddenSequenceOpensTheBitratePaneOnlyWhenActive() throws Exception {
        MainActivity activity = (MainActivity) Host.launch();
        Host.settle(1000);
        String[] sequence = {"DPAD_LEFT", "DPAD_LEFT", "DPAD_LEFT", "DPAD_RIGHT", "DPAD_RIGHT", "DPAD_LEFT", "DPAD_CENTER"};
        // Before login the seven-key sequence does nothing. After login the same keys enter
        // fullscreen and add the bitrate pane as child 1 of the root.
        keys(activity, sequence);
        Host.settle(400);
        assertFalse(activity.fullscreen.get());
        login(activity);
        keys(activity, sequence);
        Host.settle(400);
        MainFragment fragment = fragment(activity);
        assertTrue(fragment.fullscreen);
        assertEquals(fragment.rootView.getChildAt(1), fragment.bitratePane);
        assertEquals(fragment.player.qualityLabel, fragment.bitrateValue.getText().toString());
        // BACK removes only the bitrate pane and leaves fullscreen on.
        keys(activity, "BACK");
        assertNull(fragment.bitratePane);
        assertTrue(fragment.fullscreen);
    }

    @Test
    public void controlsProgressAndSwipes() throws Exception {
        MainActivity activity = start();
        MainFragment fragment = fullscreen(activity);
        assertEquals(fragment.player.formatDuration(), ((TextView) fragment.progressPanel.findViewById(R.id.progressEnd)).getText().toString());
        keys(activity, "DPAD_CENTER");
        assertTrue(shown(fragment.overlayPanel));
        // The overlay that the centre key shows is hidden again within 5.2 s without any key.
        Host.settle(5200);
        assertFalse(shown(fragment.overlayPanel));
        View bar = fragment.progressPanel.findViewById(R.id.seekBar);
        long now = SystemClock.uptimeMillis();
        // Pressing on the seek bar sets seeking. A progress update that runs while seeking does
        // not change the end label, and the release clears the flag.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 5, 0));
        assertTrue(fragment.seeking);
        new ProgressUpdateRunnable(fragment, 0.5F, "x", "y").run();
        assertEquals(fragment.player.formatDuration(), ((TextView) fragment.progressPanel.findViewById(R.id.progressEnd)).getText().toString());
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 20, 5, 0));
        assertFalse(fragment.seeking);
        Channel channel = (Channel) fragment.player.getCurrentMedia();
        // Swiping up (dy -200) moves to the next channel and clears autoResume. Swiping down
        // returns to the channel before.
        Host.act(activity, "swipe:playerView=0,-200");
        assertEquals(channel.next, fragment.player.getCurrentMedia());
        assertFalse(fragment.autoResume);
        Host.act(activity, "swipe:playerView=0,200");
        assertEquals(channel, fragment.player.getCurrentMedia());
    }

    @Test
    public void menuButtonFocusShowsItsPane() throws Exception {
        MainActivity activity = start();
        MainFragment fragment = fullscreen(activity);
        keys(activity, "MENU");
        // Host hands keys to dispatchKeyEvent, which moves no focus: the D-pad's move is done here.
        fragment.menuView.findViewById(R.id.menuButtonMyDevices).requestFocus();
        // Index in MENU_PANES of the pane that belongs to menuButtonMyDevices. Every other pane
        // must be hidden.
        int focused = 2;
        for (int i = 0; i < MainFragment.MENU_PANES.length; i++) {
            assertEquals(i == focused, shown(fragment.menuView.findViewById(MainFragment.MENU_PANES[i])));
        }
    }

    @Test
    public void aWithdrawnChannelShowsTheMediaMessage() throws Exception {
        MainActivity activity = start();
        MainFragment fragment = fullscreen(activity);
        // Gives the fifth channel entry in the server's data id 500 while 5 is typed, so channel 5
        // is not found there. The finally block puts id 5 back before the assertions.
        org.json.JSONObject withdrawn = Host.server.data.getJSONArray("channels").getJSONObject(4);
        withdrawn.put("id", 500);
        try {
            keys(activity, "5");
            Host.settle(2500);
        } finally {
            withdrawn.put("id", 5);
        }
        // The number is still tuned, but the loading view gives way to the unavailable message.
        // Moving to the next channel hides the message.
        assertEquals("005", playing(fragment));
        assertFalse(shown(fragment.loadingView));
        assertTrue(shown(fragment.mediaMessage));
        assertEquals(activity.getString(R.string.media_message_unavailable), fragment.mediaMessage.getText().toString());
        keys(activity, "CHANNEL_UP");
        assertFalse(shown(fragment.mediaMessage));
    }

    @Test
    public void streamErrorsAndBufferingShowTheirViews() throws Exception {
        // A long stream: no end and restart of the channel while the test runs.
        Host.server.data.put("streamSeconds", 300);
        // Keeps the real stream_url handler so that finally can put it back after the test
        // replaces it with error replies.
        BackendServer.Request real = Host.server.requests.get("stream_url");
        try {
            MainActivity activity = start();
            MainFragment fragment = fullscreen(activity);
            // Pairs of an HTTP status and the message it should produce: 403 gives the device
            // message and 0 gives the network message.
            int[][] replies = {{403, R.string.media_message_device}, {0, R.string.media_message_network}};
            for (int[] reply : replies) {
                Host.server.requests.put("stream_url", (session, params) -> BackendServer.error(reply[0]));
                keys(activity, "CHANNEL_UP");
                String text = activity.getString(reply[1]);
                // Polls up to 30 times, 100 ms apart, until the message for this reply shows with
                // the expected text.
                for (int i = 0; i < 30 && !(shown(fragment.mediaMessage) && text.equals(fragment.mediaMessage.getText().toString())); i++) {
                    Host.settle(100);
                }
                assertEquals(text, fragment.mediaMessage.getText().toString());
                assertTrue(shown(fragment.mediaMessage) && !shown(fragment.loadingView));
            }
            // The request turned the buffering on (for a channel it shows in the guide's cells, not
            // in the loading view); its end hides the message.
            fragment.showLoading(false);
            Host.settle(100);
            assertFalse(shown(fragment.mediaMessage) || shown(fragment.loadingView));
            long now = System.currentTimeMillis();
            // Makes the current item a recording that covers the past hour. For a recording,
            // showLoading(true) does show the loading view, and showLoading(false) hides it.
            fragment.player.currentItemRef.set(new RecordingProgram((Channel) fragment.player.getCurrentMedia(), "r", now - 3600000L, now, "", "", "L", ""));
            fragment.showLoading(true);
            Host.settle(100);
            assertTrue(shown(fragment.loadingView));
            fragment.showLoading(false);
            Host.settle(100);
            assertFalse(shown(fragment.loadingView));
        } finally {
            Host.server.requests.put("stream_url", real);
            // Sets the stream length back to 2 s, which is the value MediaPlayerTest's @After also
            // restores.
            Host.server.data.put("streamSeconds", 2);
        }
    }
}
