/*
 * Tests MediaPlayer through the real screen after logging in, with Host's server serving WAV
 * streams. startServer wraps five server handlers so that every request is logged into sent as
 * "name params" and passed on to the real handler. For stream_url only, streamReply replaces the
 * real handler while it is set. Tests read the log with count after login has cleared it, and wait
 * with until, which polls while Host settles. restoreServer clears streamReply and sets the stream
 * length back to 2 s after each test.
 */
package br.tv.ole.core.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.program.RecordingProgram;
import app.tv.screens.MainFragment;
import app.tv.screens.MainScreenTask;
import app.tv.screens.PlayerKeyHandler;
import base.BaseActivity;
import br.com.maxvibe.oletv.R;
import host.Host;
import model.Channel;
import n1.VodTitle;
import server.BackendServer;
import server.ChannelRequests;
import util.IdGenerator;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.video.VideoSize;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {
    /** The player's requests the server got, with their parameters. */
    static final List<String> sent = Collections.synchronizedList(new ArrayList<>());
    /** When set, answers stream_url in the server's place. */
    static volatile BackendServer.Request streamReply;

    @BeforeClass
    public static void startServer() {
        Host.startServer();
        // Three of the wrapped request names come from IdGenerator and are matched by that same
        // call in count.
        for (String name : new String[] {"stream_url", IdGenerator.get(32), IdGenerator.get(34), IdGenerator.get(35), "vod_remove_watching"}) {
            BackendServer.Request real = Host.server.requests.get(name);
            Host.server.requests.put(name, (session, params) -> {
                sent.add(name + " " + params);
                // streamReply is read on every request, so a test can switch replies between two
                // calls without wrapping the handler again.
                return (streamReply != null && name.equals("stream_url") ? streamReply : real).answer(session, params);
            });
        }
    }

    @After
    public void restoreServer() throws Exception {
        streamReply = null;
        Host.server.data.put("streamSeconds", 2);
    }

    static MainFragment login() throws Exception {
        Activity activity = Host.launch();
        Host.settle(500);
        Host.act(activity, "type:username=ana");
        Host.act(activity, "type:password=ana12345");
        Host.act(activity, "click:buttonLogin");
        MainFragment[] fragment = new MainFragment[1];
        // The one-element array lets the lambda hand the fragment out. The condition also waits
        // for the channels to load, for up to 10 s.
        assertTrue(until(10000, () -> (fragment[0] = (MainFragment) ((BaseActivity) activity).videoFragment) != null
                && fragment[0].player != null && !fragment[0].app.channelLoader.channelsById.isEmpty()));
        // The screen starts a channel of its own first.
        until(3000, () -> fragment[0].player.exoPlayer.getCurrentMediaItem() != null);
        Host.settle(300);
        // Clears the requests made during login, so each test counts only its own.
        sent.clear();
        return fragment[0];
    }

    static boolean until(long ms, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // Checks, then settles 50 ms at a time until the deadline. The final check lets a
        // condition that becomes true at the deadline still pass, and with ms 0 the condition is
        // checked just twice.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Host.settle(50);
        }
        return condition.getAsBoolean();
    }

    static long count(String prefix) {
        synchronized (sent) {
            return sent.stream().filter(request -> request.startsWith(prefix)).count();
        }
    }

    static boolean playing(MediaPlayer player, String stream) {
        // Requires a known duration and the path "/stream/<stream>.wav", so "channel-4" matches
        // /stream/channel-4.wav.
        return player.exoPlayer.getCurrentMediaItem() != null && player.exoPlayer.getDuration() > 0
                && player.exoPlayer.getCurrentMediaItem().localConfiguration.uri.getPath().equals("/stream/" + stream + ".wav");
    }

    /** The channel's latest recording, as the guide gives it. */
    static RecordingProgram recording(Channel channel) throws Exception {
        ChannelRequests.Programme last = null;
        for (ChannelRequests.Programme programme : ChannelRequests.schedule(Host.server, ChannelRequests.channel(Host.server, channel.id))) {
            // Keeps the last programme that has a recording. If the schedule has none, last stays
            // null and the next line throws NullPointerException.
            last = programme.isRecording() ? programme : last;
        }
        return new RecordingProgram(channel, last.recordingId(), last.start, last.end, "", "", "L", "");
    }

    @Test
    public void choosingAChannelPlaysItsStreamReportsErrorsAndRetriesBrokenReplies() throws Exception {
        MainFragment fragment = login();
        MediaPlayer player = fragment.player;
        player.setCurrentMedia(fragment.app.channelLoader.getChannel(4));
        // The server's WAV, refused without the reply's token and user agent, is loaded and played.
        assertTrue(until(5000, () -> playing(player, "channel-4") && player.exoPlayer.getDuration() == 2000));
        // The stream is 2 s long (streamSeconds 2), hence 2000 ms, and it took exactly one
        // request.
        assertEquals(1, count("stream_url {\"channelId\":4}"));

        // A 404 reply is not retried: channel 2 shows the unavailable message and is asked for
        // only once.
        streamReply = (session, params) -> BackendServer.error(404);
        player.setCurrentMedia(fragment.app.channelLoader.getChannel(2));
        assertTrue(until(3000, () -> fragment.mediaMessage.getVisibility() == View.VISIBLE));
        assertEquals(fragment.getString(R.string.media_message_unavailable), fragment.mediaMessage.getText().toString());

        // A success reply with no data produces one request within 2 s. Once the real handler is
        // back, a retry makes it two and the channel plays.
        streamReply = (session, params) -> BackendServer.success();
        player.setCurrentMedia(fragment.app.channelLoader.getChannel(3));
        Host.settle(2000);
        assertEquals(1, count("stream_url {\"channelId\":3}"));
        streamReply = null;
        assertTrue(until(5000, () -> playing(player, "channel-3")));
        assertEquals(2, count("stream_url {\"channelId\":3}"));
        assertEquals(1, count("stream_url {\"channelId\":2}"));

        // An empty url retries too.
        streamReply = (session, params) -> BackendServer.success().put("data", new JSONObject().put("url", "").put("token", "t"));
        player.setCurrentMedia(fragment.app.channelLoader.getChannel(4));
        Host.settle(2000);
        streamReply = null;
        assertTrue(until(5000, () -> playing(player, "channel-4")));
    }

    @Test
    public void restrictedChannelPlaysOnlyOnceThePinIsAccepted() throws Exception {
        MainFragment fragment = login();
        MediaPlayer player = fragment.player;
        // Channel 9 is restricted: it stays blocked, shows the PIN view and asks for no stream at
        // all.
        player.setCurrentMedia(fragment.app.channelLoader.getChannel(9));
        Host.settle(1000);
        assertTrue(player.isBlocked());
        assertNotNull(fragment.parentalControlView);
        assertEquals(0, count("stream_url"));
        // A 300 s stream keeps channel 9 playing while access is withdrawn below.
        Host.server.data.put("streamSeconds", 300);
        new MainScreenTask(fragment, 4).run();
        assertTrue(until(3000, () -> playing(player, "channel-9")));
        assertFalse(player.isBlocked());
        // Access withdrawn while playing: the stream is dropped and the PIN asked again.
        fragment.app.accountSession.unlocked = false;
        player.refreshPlaybackState();
        // After refreshPlaybackState the player holds no media items and autoPlay is off.
        assertEquals(0, player.exoPlayer.getMediaItemCount());
        assertFalse(player.autoPlay);
        Host.settle(300);
        assertNotNull(fragment.parentalControlView);
        // A recording of another channel plays to its end: the locked channel comes back and
        // plays once the PIN is accepted again.
        Host.server.data.put("streamSeconds", 2);
        player.setCurrentMedia(recording(fragment.app.channelLoader.getChannel(1)));
        // The 2 s recording ends, and within 8 s channel 9 comes back in the blocked state.
        assertTrue(until(8000, () -> fragment.app.channelLoader.getChannel(9).equals(player.getCurrentMedia()) && player.isBlocked()));
        new MainScreenTask(fragment, 4).run();
        assertTrue(until(3000, () -> playing(player, "channel-9")));
    }

    @Test
    public void stateOneRestartsOnlyWhenWantedAndWaitsAfterAnErrorBurst() throws Exception {
        MainFragment fragment = login();
        MediaPlayer player = fragment.player;
        Channel five = fragment.app.channelLoader.getChannel(5);
        player.setCurrentMedia(five);
        // Waits until the channel plays and the value that b() returns is 4 before changing any
        // flags.
        assertTrue(until(5000, () -> playing(player, "channel-5") && player.exoPlayer.b() == 4));
        sent.clear();
        // The first call is made with autoPlay off and hasPrevious on. The second is made with a
        // finished recording as the current item. No stream_url request follows either of them
        // within 500 ms.
        player.autoPlay = false;
        player.hasPrevious = true;
        player.v(1);
        player.autoPlay = true;
        player.hasPrevious = false;
        player.playWhenReady = true;
        player.finished = true;
        player.currentItemRef.set(recording(five));
        player.v(1);
        Host.settle(500);
        assertEquals(0, count("stream_url"));
        // A live channel restarts even after its end.
        player.currentItemRef.set(five);
        player.v(1);
        assertTrue(until(2000, () -> count("stream_url") == 1));

        // Four errors, each within 10 s of the one before, delay the next start by 5 s.
        fail(player, 4);
        assertEquals(4, player.errorCount);
        player.v(1);
        // Four seconds after the fourth error there is still one request, and the second one comes
        // within the next 3 s.
        Host.settle(4000);
        assertEquals(1, count("stream_url"));
        assertTrue(until(3000, () -> count("stream_url") == 2));
        // An error 9 s after the previous one adds to the burst and makes 5. One 11 s after starts
        // the count again at 1.
        player.lastErrorTimeMs = System.currentTimeMillis() - 9000L;
        fail(player, 1);
        assertEquals(5, player.errorCount);
        player.lastErrorTimeMs = System.currentTimeMillis() - 11000L;
        fail(player, 1);
        assertEquals(1, player.errorCount);
    }

    static void fail(MediaPlayer player, int count) {
        for (int i = 0; i < count; i++) {
            // Each exception carries ERROR_CODE_IO_UNSPECIFIED, and the test above counts them in
            // errorCount.
            player.e0(new PlaybackException("load", null, PlaybackException.ERROR_CODE_IO_UNSPECIFIED));
        }
    }

    @Test
    public void nextAndPreviousFollowTheRingAndTheRecordings() throws Exception {
        MainFragment fragment = login();
        MediaPlayer player = fragment.player;
        Channel one = fragment.app.channelLoader.getChannel(1);
        player.setCurrentMedia(one);
        player.playNext();
        // Channels are linked in a ring, so next and then previous returns the very same Channel
        // object.
        assertSame(one.next, player.getCurrentMedia());
        player.playPrevious();
        assertSame(one, player.getCurrentMedia());

        RecordingProgram latest = recording(one);
        player.setCurrentMedia(latest);
        // A fling down: the recording before, from the server.
        new PlayerKeyHandler(fragment, fragment.requireContext()).onPlayPrevious();
        assertTrue(until(3000, () -> player.getCurrentMedia() instanceof RecordingProgram && !latest.equals(player.getCurrentMedia())));
        // The recording before the latest one ends where the latest starts.
        assertEquals(latest.start, ((RecordingProgram) player.getCurrentMedia()).end);
        player.playNext();
        assertTrue(until(3000, () -> latest.equals(player.getCurrentMedia())));
        // After the latest recording comes the programme on air, which has none: it stays.
        player.playNext();
        // Waits until three requests named by IdGenerator.get(32) have been recorded since login.
        // After that, the media must not have changed.
        assertTrue(until(3000, () -> count(IdGenerator.get(32)) == 3));
        Host.settle(500);
        assertEquals(latest, player.getCurrentMedia());
        // Goes back from recordings to channel one, the live channel played before them.
        player.resumePrevious();
        assertSame(one, player.getCurrentMedia());
    }

    @Test
    public void seekingPausingStoppingAndTheEndOfOnDemandItems() throws Exception {
        MainFragment fragment = login();
        MediaPlayer player = fragment.player;
        Channel one = fragment.app.channelLoader.getChannel(1);
        player.setCurrentMedia(one);
        Host.settle(500);
        Host.server.data.put("streamSeconds", 300);
        RecordingProgram recording = recording(one);
        player.setCurrentMedia(recording);
        // Paused once the stream is handed to ExoPlayer (it plays far faster than real time here).
        until(5000, () -> player.exoPlayer.getCurrentMediaItem().localConfiguration.uri.getPath().contains("recording"));
        player.togglePlayPause();
        // 300 s of stream gives 300000 ms. While paused, no poller is running.
        assertTrue(until(3000, () -> player.exoPlayer.getDuration() == 300000));
        assertFalse(player.exoPlayer.n());
        assertNull(player.pollerRef.get());

        player.seekToPosition(150000L);
        player.seekBackOneMinute();
        assertEquals(60000L, player.exoPlayer.V());
        // A minute forward from 60000 gives 120000. The key handler's backward step from there
        // lands on 100000, which is 20000 lower.
        player.seekForwardOneMinute();
        assertEquals(120000L, player.exoPlayer.V());
        new PlayerKeyHandler(fragment, fragment.requireContext()).onSeekBackward();
        assertEquals(100000L, player.exoPlayer.V());
        // A negative target is expected to come back as 0.
        player.seekToPosition(-5000L);
        assertEquals(0L, player.exoPlayer.V());
        player.seekToPosition(120000L);

        // The poller pushes the position to the progress bar every second.
        player.startPolling();
        Host.settle(1200);
        // 120000 ms shows as 00:02:00, and the 300000 ms length as 00:05:00.
        assertEquals("00:02:00", ((TextView) fragment.progressPanel.findViewById(R.id.progressStart)).getText().toString());
        assertEquals("00:05:00", ((TextView) fragment.progressPanel.findViewById(R.id.progressEnd)).getText().toString());
        // Play, then pause: the changed position is stored on the server.
        player.togglePlayPause();
        player.togglePlayPause();
        // A play followed by a pause saves the position exactly once, with recordingId and
        // position 120000.
        assertTrue(until(5000, () -> count(IdGenerator.get(34) + " {\"recordingId\":\"" + recording.recordingId + "\",\"position\":120000}") == 1));

        // Stop, on the player screen (fullscreen)
        Host.act(fragment.getActivity(), "key:DPAD_CENTER");
        Host.settle(700);
        player.togglePlayPause();
        Host.act(fragment.getActivity(), "key:MEDIA_STOP");
        assertFalse(player.exoPlayer.n());
        assertEquals(0L, player.exoPlayer.V());

        // A seek past the end (clamped): the end is reported and the live channel comes back.
        player.togglePlayPause();
        // Counts saves before the seek, so the check further down can see that reaching the end
        // added none.
        long saves = count(IdGenerator.get(34));
        player.seekToPosition(Long.MAX_VALUE);
        // Seeking to Long.MAX_VALUE ends within the last second of the 300 s stream. The end then
        // sends one IdGenerator.get(35) request for the recording and brings channel one back.
        assertTrue(player.exoPlayer.V() >= 299000L && player.exoPlayer.V() <= 300000L);
        assertTrue(until(3000, () -> one.equals(player.getCurrentMedia())));
        Host.settle(300);
        assertEquals(1, count(IdGenerator.get(35) + " {\"recordingId\":\"" + recording.recordingId));
        // The removed position is not saved again as the end.
        assertEquals(saves, count(IdGenerator.get(34)));

        player.setCurrentMedia(new VodTitle(7));
        Host.settle(300);
        player.v(4);
        // Channel one, the live channel before the title, is expected back, and the server is
        // expected to get vod_remove_watching for title 7.
        assertTrue(until(2000, () -> one.equals(player.getCurrentMedia())));
        assertTrue(until(2000, () -> count("vod_remove_watching {\"vodTitleId\":7}") == 1));
    }

    @Test
    public void trackMenuLabelsAndQuality() throws Exception {
        MainFragment fragment = login();
        MediaPlayer player = fragment.player;
        player.setCurrentMedia(fragment.app.channelLoader.getChannel(4));
        assertTrue(until(5000, () -> playing(player, "channel-4") && player.exoPlayer.b() == 4));
        // The WAV has one mono track without a language and no subtitles.
        assertEquals(1, player.trackMenu.audioOptionCount);
        assertEquals(-1, player.trackMenu.selectedText);
        assertEquals(player.getAudioLabel(), fragment.audioLabelView.getText().toString());
        assertTrue(player.getAudioLabel().endsWith(" (Mono)"));

        // Default audio: the first track in the language of the setting; subtitles when active.
        Constructor<?> mapped = MappedTrackInfo.class.getDeclaredConstructors()[0];
        mapped.setAccessible(true);
        TrackGroupArray audio = new TrackGroupArray(group("pt-BR", 2), group("por", 2), group("eng", 6), group("por", 2));
        TrackGroupArray text = new TrackGroupArray(new TrackGroup(new Format.Builder().setSampleMimeType("text/vtt").setLanguage("por").build()));
        MappedTrackInfo info = (MappedTrackInfo) mapped.newInstance(new String[3], new int[] {2, 1, 3},
                new TrackGroupArray[] {TrackGroupArray.EMPTY, audio, text}, new int[3], new int[][][] {{}, {{4}, {4}, {4}, {4}}, {{4}}}, TrackGroupArray.EMPTY);
        // Triples of setting, expected audio index and expected text index. With "false", audio 1
        // (the first "por") is chosen and there are no subtitles. With "true", audio 2 (English, 6
        // channels) and text 0 are chosen.
        String[] expected = {"false", "1", "-1", "true", "2", "0"};
        for (int i = 0; i < expected.length; i += 3) {
            fragment.app.preferenceStore.putString("Setup", "originalAudio", expected[i]);
            fragment.app.preferenceStore.putString("Setup", "subtitleActive", expected[i]);
            player.trackMenu.lastSource = null;
            player.trackMenu.trackSelector.c = new y4.h_2.a_2(info);
            player.z(player.exoPlayer.getCurrentTracks());
            assertEquals(Integer.parseInt(expected[i + 1]), player.trackMenu.selectedAudio);
            assertEquals(Integer.parseInt(expected[i + 2]), player.trackMenu.selectedText);
        }
        assertEquals("en", player.selectedTrackLabel);

        // Channel-count suffixes and the translated first word.
        String[] suffixes = {"", " (Mono)", " (Stereo)", " (Stereo)", "", "", " (5.1)", " (6.1)", " (7.1)"};
        for (int i = 1; i < suffixes.length; i++) {
            player.audioChannelCount = i;
            assertEquals("English" + suffixes[i], player.getAudioLabel());
        }
        // Only the first word is translated, so "por 2" becomes "Portuguese 2". A null label
        // becomes track_disabled, and with no audio options the label is track_unavailable.
        assertEquals("Portuguese 2", player.translateLabel("por 2"));
        String disabled = fragment.getString(R.string.track_disabled);
        assertEquals(disabled, player.translateLabel(null));
        player.selectedTrackLabel = null;
        assertEquals(disabled, player.getAudioLabel());
        player.trackMenu.audioOptionCount = 0;
        assertEquals(fragment.getString(R.string.track_unavailable), player.getAudioLabel());

        for (String label : new String[] {"SD 576p", "HD 720p", "HD 1079p", "Full HD 1080p", "Ultra HD 1440p"}) {
            // Strips the non-digits from the label, so "HD 1079p" gives height 1079 and width 1079
            // * 16 / 9 = 1918. A height of 1079 still expects HD, while 1080 expects Full HD.
            int height = Integer.parseInt(label.replaceAll("\\D", ""));
            player.c(new VideoSize(height * 16 / 9, height));
            assertEquals(label, player.qualityLabel);
        }
    }

    static TrackGroup group(String language, int channels) {
        // Every group is AAC audio (audio/mp4a-latm) that differs only in language and channel
        // count.
        return new TrackGroup(new Format.Builder().setSampleMimeType("audio/mp4a-latm").setLanguage(language).setChannelCount(channels).build());
    }

    @Test
    public void mediaButtonsOfTheSessionStepThroughTheChannels() throws Exception {
        MainFragment fragment = login();
        MediaPlayer player = fragment.player;
        Channel one = fragment.app.channelLoader.getChannel(1);
        player.setCurrentMedia(one);
        // The activity leaves these keys: the system hands them to the active media session.
        Host.act(fragment.getActivity(), "key:MEDIA_NEXT");
        // The session steps to one.next and then back to one itself, and the channel then plays.
        assertSame(one.next, player.getCurrentMedia());
        Host.act(fragment.getActivity(), "key:MEDIA_PREVIOUS");
        assertSame(one, player.getCurrentMedia());
        assertTrue(until(3000, () -> playing(player, "channel-1")));
    }
}
