package app.tv.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import adapters.ChannelGridPage;
import app.program.MediaItem;
import app.program.RecordingProgram;
import model.Channel;
import server.BackendServer;

import br.com.maxvibe.oletv.R;
import br.tv.ole.oletv.MainActivity;

import host.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
    @BeforeClass
    public static void startServer() {
        Host.startServer();
    }

    /** Waits up to 10 s for the condition. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Host.settle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Logs ana in, goes fullscreen and opens the guide with the guide key; returns once the first
     * channel of the page has the focus, as a D-pad user waits for.
     */
    static MainFragment openGuide(Activity activity) throws Exception {
        Host.settle(500);
        Host.act(activity, "type:username=ana");
        Host.act(activity, "type:password=ana12345");
        Host.act(activity, "click:buttonLogin");
        until(() -> ((MainActivity) activity).videoFragment instanceof MainFragment && ((MainFragment) ((MainActivity) activity).videoFragment).app.channelLoader.channelsById.size() > 0);
        MainFragment main = (MainFragment) ((MainActivity) activity).videoFragment;
        Host.act(activity, "key:DPAD_CENTER");
        until(() -> main.fullscreen);
        Host.act(activity, "key:GUIDE");
        until(() -> guide(main) != null && guide(main).categoryList != null && guide(main).categoryList.getChildCount() > 3
                && guide(main).channelAdapter.holders.get(0) != null && guide(main).channelAdapter.holders.get(0).container.getChildAt(0).hasFocus());
        return main;
    }

    static ChannelGuideFragment guide(MainFragment main) {
        return (ChannelGuideFragment) main.getChildFragmentManager().findFragmentById(R.id.fragmentEpgContainer);
    }

    @Test
    public void guideCategoriesRadioPagesCloseAndBack() throws Exception {
        Activity activity = Host.launch();
        MainFragment main = openGuide(activity);
        ChannelGuideFragment guide = guide(main);
        // The guide opens on all channels; the category panel opens on its button and hides
        // again on a click on its background.
        assertTrue(Host.texts(activity).contains("channelGridTitle: " + activity.getString(R.string.category_all_channels)));
        Host.act(activity, "click:epgShowCategories");
        assertEquals(View.VISIBLE, guide.categoryContainer.getVisibility());
        assertEquals(View.INVISIBLE, guide.epgView.findViewById(R.id.itemEpgPageChannels).getVisibility());
        guide.categoryContainer.performClick();
        Host.settle(200);
        assertEquals(View.GONE, guide.categoryContainer.getVisibility());
        // Radio: the radio pager replaces the grid and lists the radios.
        Host.act(activity, "click:epgShowCategories");
        guide.categoryList.getChildAt(0).performClick();
        Host.settle(300);
        assertEquals(View.GONE, guide.categoryContainer.getVisibility());
        assertEquals(View.VISIBLE, guide.radioPager.getVisibility());
        assertEquals(View.GONE, guide.channelPager.getVisibility());
        assertTrue(Host.texts(activity).contains("channelGridTitle: " + activity.getString(R.string.category_radio)));
        assertTrue(Host.texts(activity).contains("itemRadioName: Rádio Notícias"));
        // The first radio has the focus: down and center play the second and mark it.
        View radio = guide.radioAdapter.holders.get(0).row.getChildAt(1);
        Host.act(activity, "key:DPAD_DOWN");
        Host.act(activity, "key:DPAD_CENTER");
        until(() -> main.player.getCurrentMedia() instanceof Channel && ((Channel) main.player.getCurrentMedia()).id == 11);
        assertTrue(radio.isSelected());
        // A group shows only its channels.
        Host.act(activity, "click:epgShowCategories");
        guide.categoryList.getChildAt(4).performClick();
        Host.settle(300);
        assertEquals(View.VISIBLE, guide.channelPager.getVisibility());
        assertTrue(Host.texts(activity).contains("itemEpgChannelName: Canal Adulto"));
        assertTrue(!Host.texts(activity).contains("itemEpgChannelName: Canal Um"));
        // No favourites: the empty page gives the focus to the categories button.
        Host.act(activity, "click:epgShowCategories");
        guide.categoryList.getChildAt(2).performClick();
        Host.settle(300);
        assertTrue(guide.epgView.findViewById(R.id.epgShowCategories).isFocused());
        // All channels: twelve channels make two pages, and the page keys move between them.
        Host.act(activity, "click:epgShowCategories");
        guide.categoryList.getChildAt(1).performClick();
        Host.settle(300);
        Host.act(activity, "key:PAGE_UP");
        assertEquals(1, guide.channelPager.getCurrentItem());
        Host.settle(300);
        assertTrue(Host.texts(activity).contains("itemEpgChannelName: Canal Sete"));
        Host.act(activity, "key:PAGE_DOWN");
        assertEquals(0, guide.channelPager.getCurrentItem());
        // Back hides the panel first, then closes the guide.
        Host.act(activity, "click:epgShowCategories");
        Host.act(activity, "key:BACK");
        assertEquals(View.GONE, guide.categoryContainer.getVisibility());
        assertEquals(View.VISIBLE, main.epgContainer.getVisibility());
        Host.act(activity, "key:BACK");
        assertEquals(View.GONE, main.epgContainer.getVisibility());
        // The guide key opens it again; its close button opens the menu over it.
        Host.act(activity, "key:GUIDE");
        until(() -> guide(main) != null && guide(main).epgView != null);
        Host.act(activity, "click:windowClose");
        assertNotNull(main.menuView);
    }

    @Test
    public void rulesCategoryOrderTimelineAndPageCounts() throws Exception {
        Activity activity = Host.launch();
        long before = System.currentTimeMillis();
        MainFragment main = openGuide(activity);
        ChannelGuideFragment guide = guide(main);
        // RADIO, ALL_CHANNELS, FAVORITES, then one entry per group; focus wraps first <-> last.
        List<Object> tags = new ArrayList<>();
        for (int i = 0; i < guide.categoryList.getChildCount(); i++) {
            tags.add(guide.categoryList.getChildAt(i).getTag());
        }
        assertEquals(java.util.Arrays.asList("RADIO", "ALL_CHANNELS", "FAVORITES", "Variedades", "Adulto"), tags);
        View first = guide.categoryList.getChildAt(0);
        View last = guide.categoryList.getChildAt(4);
        assertEquals(R.id.channelCategoryLast, first.getNextFocusUpId());
        assertEquals(R.id.channelCategoryFirst, last.getNextFocusDownId());
        assertEquals(R.id.channelCategoryLast, last.getId());
        // Timeline: the start rounds down to ten minutes; the labels start ten minutes later.
        long at = guide.currentCalendar.getTimeInMillis();
        assertEquals(0, guide.currentCalendar.get(java.util.Calendar.MINUTE) % 10);
        assertEquals(0, at % 60000L);
        assertTrue(at <= System.currentTimeMillis() && at > before - 600000L);
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault());
        for (int i = 0; i < 6; i++) {
            String label = format.format(new java.util.Date(guide.currentCalendar.getTimeInMillis() + (i + 1) * 600000L));
            assertEquals(label, ((android.widget.TextView) guide.timeContainer.getChildAt(i)).getText().toString());
        }
        // Page counts: six rows a page, at least one page.
        assertEquals(2, guide.channelAdapter.getItemCount());
        assertEquals(1, guide.radioAdapter.getItemCount());
        Host.act(activity, "click:epgShowCategories");
        guide.categoryList.getChildAt(2).performClick();
        Host.settle(300);
        assertEquals(1, guide.channelAdapter.getItemCount());
        assertFalse(Host.texts(activity).contains("itemEpgChannelName"));
        // The yellow key makes the playing channel a favourite: the favourites page reloads with it.
        Channel one = main.app.channelLoader.getChannel(1);
        Host.act(activity, "key:PROG_YELLOW");
        Host.settle(500);
        assertTrue(one.favorite && Host.texts(activity).contains("itemEpgChannelName: Canal Um"));
        View icon = guide.channelAdapter.holders.get(0).container.getChildAt(0).findViewById(R.id.itemEpgChannelFavoriteIcon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        // On another page only the icon of the shown channel changes.
        Host.act(activity, "click:epgShowCategories");
        guide.categoryList.getChildAt(1).performClick();
        Host.settle(300);
        View cell = guide.channelAdapter.holders.get(0).container.getChildAt(0);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.itemEpgChannelFavoriteIcon).getVisibility());
        // Removed as the dialog the key opens does it.
        main.setFavorite(one, false);
        Host.settle(200);
        assertEquals(View.GONE, cell.findViewById(R.id.itemEpgChannelFavoriteIcon).getVisibility());
    }

    /** The first programme view of the page's rows that matches. */
    static View programme(ChannelGuideFragment guide, int row, java.util.function.Predicate<MediaItem> match) {
        for (int r = row; r < 6; r++) {
            ViewGroup programs = (ViewGroup) guide.channelAdapter.holders.get(0).cells.getChildAt(r).findViewById(R.id.itemEpgRowPrograms);
            for (int i = 0; i < programs.getChildCount(); i++) {
                Object tag = programs.getChildAt(i).getTag();
                if (tag instanceof MediaItem && match.test((MediaItem) tag)) {
                    return programs.getChildAt(i);
                }
            }
        }
        return null;
    }

    @Test
    public void synopsisAddsAndRemovesReminderAndPlays() throws Exception {
        Activity activity = Host.launch();
        MainFragment main = openGuide(activity);
        ChannelGuideFragment guide = guide(main);
        long now = System.currentTimeMillis();
        View future = programme(guide, 0, item -> item.start > now);
        future.performClick();
        until(() -> main.synopsisView.getVisibility() == View.VISIBLE);
        TextView button = (TextView) main.synopsisView.findViewById(R.id.synopsisPlay);
        // The focus stays on it.
        Host.act(activity, "key:DPAD_DOWN");
        assertTrue(button.isFocused());
        assertEquals(((MediaItem) future.getTag()).title, ((TextView) main.synopsisView.findViewById(R.id.synopsisTitle)).getText().toString());
        assertFalse(((TextView) main.synopsisView.findViewById(R.id.synopsisDescription)).getText().toString().isEmpty());
        assertEquals("insert", button.getTag());
        Host.act(activity, "click:synopsisPlay");
        until(() -> "delete".equals(button.getTag()));
        assertEquals(activity.getString(R.string.reminder_remove), button.getText().toString());
        Host.act(activity, "click:synopsisPlay");
        until(() -> "insert".equals(button.getTag()));
        // Back closes the synopsis alone; the guide stays.
        Host.act(activity, "key:BACK");
        assertEquals(View.GONE, main.synopsisView.getVisibility());
        assertEquals(View.VISIBLE, main.epgContainer.getVisibility());
        // A running programme of another channel: its synopsis plays the channel and closes the guide.
        View running = programme(guide, 1, item -> item.start <= now);
        Channel channel = ((MediaItem) running.getTag()).channel;
        running.performClick();
        until(() -> "play".equals(button.getTag()));
        Host.act(activity, "click:synopsisPlay");
        assertEquals(channel, main.player.getCurrentMedia());
        assertEquals(View.GONE, main.synopsisView.getVisibility());
        assertEquals(View.GONE, main.epgContainer.getVisibility());
    }

    @Test
    public void recordingsEmptyErrorListAndPlay() throws Exception {
        Activity activity = Host.launch();
        MainFragment main = openGuide(activity);
        // A click on a channel of the guide plays it: Canal Tres has no recordings.
        guide(main).channelAdapter.holders.get(0).container.getChildAt(2).performClick();
        until(() -> main.player.getCurrentMedia() instanceof Channel && ((Channel) main.player.getCurrentMedia()).id == 3);
        Host.act(activity, "key:BACK");
        Host.act(activity, "key:MEDIA_RECORD");
        TextView info = (TextView) main.recordingsView.findViewById(R.id.recordingInfo);
        until(() -> info.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_recordings_available), info.getText().toString());
        // The request fails: the error text.
        BackendServer.Request request = Host.server.requests.remove("recording_list");
        Host.act(activity, "key:MEDIA_RECORD");
        Host.act(activity, "key:MEDIA_RECORD");
        until(() -> activity.getString(R.string.loading_error).equals(info.getText().toString()));
        Host.server.requests.put("recording_list", request);
        Host.act(activity, "key:BACK");
        assertEquals(View.GONE, main.recordingsView.getVisibility());
        // Canal Um has recordings; down and center play the second and close the list.
        Host.act(activity, "key:GUIDE");
        until(() -> guide(main) != null && guide(main).channelAdapter.holders.get(0) != null);
        guide(main).channelAdapter.holders.get(0).container.getChildAt(0).performClick();
        until(() -> main.player.getCurrentMedia() instanceof Channel && ((Channel) main.player.getCurrentMedia()).id == 1);
        Host.act(activity, "key:BACK");
        Host.act(activity, "key:MEDIA_RECORD");
        // The channel's change may load the list once more: its rows are taken when it settles.
        Host.settle(1000);
        until(() -> main.recyclerView.getChildCount() > 0 && main.recyclerView.getChildAdapterPosition(main.recyclerView.getChildAt(0)) == 0);
        assertEquals(View.GONE, info.getVisibility());
        assertEquals(View.GONE, main.recordingsView.findViewById(R.id.recordingLoading).getVisibility());
        RecordingProgram second = (RecordingProgram) main.guideLoader.programs.get(1);
        // Its stream is asked for (the short stream may end, and live come back, at once).
        BackendServer.Request stream = Host.server.requests.get("stream_url");
        List<String> asked = new ArrayList<>();
        Host.server.requests.put("stream_url", (session, params) -> {
            asked.add(params.optString("recordingId"));
            return stream.answer(session, params);
        });
        Host.act(activity, "key:DPAD_DOWN");
        Host.act(activity, "key:DPAD_CENTER");
        until(() -> asked.contains(second.recordingId));
        Host.server.requests.put("stream_url", stream);
        assertEquals(View.GONE, main.recordingsView.getVisibility());
        // The recording ends, live comes back and the list opened again loads once more (RunnableTask 2).
        List<MediaItem> shown = main.guideLoader.programs;
        until(() -> main.player.getCurrentMedia() instanceof Channel);
        Host.act(activity, "key:MEDIA_RECORD");
        until(() -> main.guideLoader.programs != shown && main.guideLoader.programs.size() == shown.size());
        assertEquals(-1, main.guideLoader.selectedIndex);
    }

    @Test
    public void swipesMoveTimelineAndBufferingMarksTheRow() throws Exception {
        Activity activity = Host.launch();
        MainFragment main = openGuide(activity);
        ChannelGuideFragment guide = guide(main);
        long start = guide.currentCalendar.getTimeInMillis();
        Host.act(activity, "swipe:channelEpgPager=-200,0");
        assertEquals(start + 3600000L, guide.currentCalendar.getTimeInMillis());
        Host.act(activity, "swipe:channelEpgPager=200,0");
        Host.act(activity, "swipe:channelEpgPager=200,0");
        assertEquals(0, guide.hourOffset);
        assertEquals(start, guide.currentCalendar.getTimeInMillis());
        // The clock follows the minute ticks.
        guide.clockLabel.setText("");
        activity.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_TIME_TICK));
        Host.settle(100);
        assertFalse(guide.clockLabel.getText().toString().isEmpty());
        // Canal Dois is tuned from the guide; while the player buffers, its row shows the mark.
        ChannelGridPage.RowHolder page = guide.channelAdapter.holders.get(0);
        page.container.getChildAt(1).performClick();
        until(() -> main.player.getCurrentMedia() instanceof Channel && ((Channel) main.player.getCurrentMedia()).id == 2);
        View mark = page.cells.getChildAt(1).findViewById(R.id.itemEpgRowLoading);
        loading(main, true, () -> mark.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.cells.getChildAt(0).findViewById(R.id.itemEpgRowLoading).getVisibility());
        loading(main, false, () -> mark.getVisibility() == View.GONE);
    }

    /** The player reports buffering (again, should its own reports come in between) until shown. */
    static void loading(MainFragment main, boolean on, BooleanSupplier shown) throws InterruptedException {
        for (int i = 0; i < 20 && !shown.getAsBoolean(); i++) {
            main.showLoading(on);
            Host.settle(100);
        }
        assertTrue(shown.getAsBoolean());
    }
}
