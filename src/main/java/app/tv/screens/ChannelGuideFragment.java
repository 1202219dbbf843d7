/*
 * Shows a programme guide inside a parent MainFragment: a paged channel grid, a radio pager, a
 * category panel, a clock, and date and time labels. Loader callbacks post their data as
 * TaskDispatcher work on the handlers of this fragment and its adapters. The timeline starts at
 * the current time rounded down to ten minutes plus hourOffset hours. A receiver, live from
 * onResume to onPause, redraws it on clock ticks and on time or zone changes. host is set in
 * onAttach and onStart and cleared in onStop, and onDestroyView detaches both adapters and nulls
 * every view field.
 */
package app.tv.screens;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import adapters.ChannelGridPage;
import adapters.ChannelListAdapter;
import api.ApiClient;
import app.channel.ChannelLoader;
import app.channel.ChannelService;
import app.channel.ResponseHandler;
import app.dispatch.TaskDispatcher;
import app.program.MediaItem;
import app.tasks.Task;
import app.view.ViewAction;
import model.Channel;

import br.com.maxvibe.oletv.R;
import br.tv.ole.core_view.view.ProgramContainer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ChannelGuideFragment extends Fragment implements ChannelLoader.ChannelListener {
    public RelativeLayout categoryContainer;
    public TextView clockLabel;
    /**
     * Focus owner saved when the category panel opens. hideCategories gives focus back to it and
     * clears it, and a real category change in selectCategory clears it first, so focus is not
     * sent into a list whose content has changed.
     */
    public View savedFocus;
    /**
     * Rounded start of the timeline last drawn. updateTimeline redraws only when the new start
     * differs, and null forces the next call to redraw.
     */
    public Calendar currentCalendar;
    public ViewPager2 radioPager;
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public String selectedCategory;
    /**
     * A single FocusKeyListener of kind 6, shared by the close button and the show-categories
     * button.
     */
    public final FocusKeyListener keyListener = new FocusKeyListener(6, this);
    public final Handler handler = new Handler();
    public ProgramContainer epgView;
    public ViewPager2 channelPager;
    public ChannelListAdapter radioAdapter;
    public LinearLayout categoryList, timeContainer;
    public MainFragment host;
    /**
     * Weekday, day number and month name with a literal de between them; in an English locale a
     * date formats as "Friday, 3 de May".
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, d 'de' MMMM", Locale.getDefault());
    public TextView dateLabel;
    /**
     * Whole hours added to the rounded start of the timeline, where 0 shows the present; this
     * class only reads it.
     */
    public int hourOffset = 0;
    public ChannelGridPage channelAdapter;
    public final TimeTickReceiver timeTickReceiver = new TimeTickReceiver();
    /** Set once the view is torn down, so late results are dropped (TaskDispatcher kind 10). */
    public boolean destroyed;


    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The parent is cast, so this fragment must sit inside a MainFragment; with no parent,
        // host stays null.
        this.host = (MainFragment) getParentFragment();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        ProgramContainer programContainer = (ProgramContainer) layoutInflater.inflate(R.layout.fragment_epg, viewGroup, false);
        this.epgView = programContainer;
        this.destroyed = false;
        this.clockLabel = (TextView) programContainer.findViewById(R.id.channelGridClock);
        this.categoryContainer = (RelativeLayout) this.epgView.findViewById(R.id.epgChannelCategoryContainer);
        this.categoryList = (LinearLayout) this.epgView.findViewById(R.id.epgChannelCategory);
        this.dateLabel = (TextView) this.epgView.findViewById(R.id.epgDate);
        this.timeContainer = (LinearLayout) this.epgView.findViewById(R.id.epgTimeContainer);
        this.channelPager = (ViewPager2) this.epgView.findViewById(R.id.channelEpgPager);
        this.radioPager = (ViewPager2) this.epgView.findViewById(R.id.radioPager);
        // The close button opens the host menu through ClickDispatcher kind 0, and the
        // show-categories button toggles the panel through ClickActions kind 0.
        this.epgView.findViewById(R.id.windowClose).setOnClickListener(new ClickDispatcher(0, this));
        this.epgView.findViewById(R.id.windowClose).setOnKeyListener(this.keyListener);
        this.epgView.findViewById(R.id.epgShowCategories).setOnClickListener(new ClickActions(0, this));
        this.epgView.findViewById(R.id.epgShowCategories).setOnKeyListener(this.keyListener);
        this.epgView.setSwipeListener(new EpgSwipeListener(this));
        // A click on the panel's container closes the panel through ClickDispatcher kind 1.
        this.categoryContainer.setOnClickListener(new ClickDispatcher(1, this));
        this.channelAdapter = new ChannelGridPage(this, this.channelPager);
        this.channelPager.setOffscreenPageLimit(1);
        this.channelPager.setAdapter(this.channelAdapter);
        this.radioAdapter = new ChannelListAdapter(this, this.radioPager);
        this.radioPager.setOffscreenPageLimit(1);
        this.radioPager.setAdapter(this.radioAdapter);
        // The guide opens on the grid's own category: the title names it and the panel focuses it.
        this.selectedCategory = this.channelAdapter.category;
        ((TextView) this.epgView.findViewById(R.id.channelGridTitle)).setText(this.host.getCategoryTitle(this.selectedCategory));
        // On a new instance currentCalendar is null, so this call fills the date and time labels;
        // true sends any row refreshes to new threads.
        updateTimeline(true);
        return this.epgView;
    }

    @Override
    public final void onDestroyView() {
        // Teardown. Each adapter's page callback is removed through its pager before that pager is
        // nulled. After this runs, every view field is null, so the methods that touch views must
        // not be called until onCreateView() runs again.
        super.onDestroyView();
        // Set before anything is torn down, so work already posted, such as the delayed radio
        // focus in ClickActions, sees it and skips.
        this.destroyed = true;
        this.epgView.setSwipeListener(null);
        this.categoryContainer.setOnClickListener(null);
        ChannelGridPage channelGridPage = this.channelAdapter;
        channelGridPage.items.clear();
        channelGridPage.holders.clear();
        // drop the adapter's page change callback from the pager
        channelGridPage.pager.unregisterOnPageChangeCallback(channelGridPage.pageCallback);
        // With fragment and pager nulled, code left in an adapter can no longer reach this
        // fragment or a pager.
        channelGridPage.fragment = null;
        channelGridPage.pager = null;
        ChannelListAdapter channelListAdapter = this.radioAdapter;
        channelListAdapter.holders.clear();
        channelListAdapter.channels.clear();
        channelListAdapter.pager.unregisterOnPageChangeCallback(channelListAdapter.pageCallback);
        channelListAdapter.fragment = null;
        channelListAdapter.pager = null;
        this.channelAdapter = null;
        this.radioAdapter = null;
        this.epgView = null;
        this.clockLabel = null;
        this.categoryContainer = null;
        this.categoryList = null;
        this.dateLabel = null;
        this.timeContainer = null;
        this.channelPager = null;
        this.radioPager = null;
        this.savedFocus = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Must pair with the registration in onResume(). Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        requireContext().unregisterReceiver(this.timeTickReceiver);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // TIME_TICK arrives once a minute and is only delivered to receivers registered in code;
        // TIME_SET and TIMEZONE_CHANGED catch clock and zone changes between ticks.
        IntentFilter intentFilter = new IntentFilter("android.intent.action.TIME_TICK");
        intentFilter.addAction("android.intent.action.TIME_SET");
        intentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
        requireContext().registerReceiver(this.timeTickReceiver, intentFilter);
    }

    @Override
    public final void onChannelUpdated(Channel channel) {
        // Only the grid adapter is told, through TaskDispatcher kind 8 posted on its handler; the
        // radio list is not updated here.
        ChannelGridPage channelGridPage = this.channelAdapter;
        channelGridPage.handler.post(new TaskDispatcher(channelGridPage, 8, channel));
    }

    @Override
    public final void onStart() {
        MainFragment mainFragment = (MainFragment) getParentFragment();
        this.host = mainFragment;
        if (mainFragment != null) {
            // Subscribes only when a host exists. onStop() unsubscribes and assumes host is still
            // set.
            mainFragment.app.channelLoader.addListener(this);
        }
        super.onStart();
    }

    @Override
    public final void onStop() {
        // Unsubscribes before dropping host, so later clicks and detail requests find host null
        // and do nothing.
        this.host.app.channelLoader.removeListener(this);
        this.host = null;
        super.onStop();
    }

    /**
     * viewId is the view's id; icon is an icon resource, where 0 means no icon; category is the
     * category key, stored as the tag. Focus wraps from the first entry up to the last and from
     * the last down to the first.
     */
    public final void addCategory(int viewId, int icon, String category) {
        View inflate = getLayoutInflater().inflate(R.layout.item_channel_category, this.categoryList, false);
        inflate.setId(viewId);
        inflate.setTag(category);
        if (viewId == R.id.channelCategoryFirst) {
            inflate.setNextFocusUpId(R.id.channelCategoryLast);
        } else if (viewId == R.id.channelCategoryLast) {
            inflate.setNextFocusDownId(R.id.channelCategoryFirst);
        }
        ((TextView) inflate.findViewById(R.id.category)).setText(this.host.getCategoryTitle(category));
        if (icon != 0) {
            ((ImageView) inflate.findViewById(R.id.categoryIcon)).setImageResource(icon);
            inflate.findViewById(R.id.categoryIcon).setVisibility(View.VISIBLE);
        }
        // Clicks apply the entry's tag as the category through ClickActions kind 1, and keys go to
        // IndexedKeyListener kind 12.
        inflate.setOnClickListener(new ClickActions(1, this));
        inflate.setOnKeyListener(new IndexedKeyListener(12, this));
        this.categoryList.addView(inflate);
    }

    @Override
    public final void onChannelsLoaded(ArrayList channels, ArrayList hidden, ArrayList groups) {
        // groups go to this fragment as kind 10, channels to the grid as kind 7 and hidden to the
        // radio list as kind 9, each through its own handler.
        this.handler.post(new TaskDispatcher(this, 10, groups));
        ChannelGridPage channelGridPage = this.channelAdapter;
        // Posted before the delayed focus action on the same handler, so the channels are in place
        // when that action runs 200 ms later.
        channelGridPage.handler.post(new TaskDispatcher(channelGridPage, 7, channels));
        // The first channel takes the focus once the page is laid out, for the D-pad.
        channelGridPage.handler.postDelayed(new ViewAction(13, channelGridPage), 200L);
        ChannelListAdapter channelListAdapter = this.radioAdapter;
        channelListAdapter.handler.post(new TaskDispatcher(channelListAdapter, 9, hidden));
    }

    public final void selectCategory(String category) {
        // With no host, or with the key already selected, nothing changes except that the panel is
        // hidden.
        if (this.host != null && !category.equals(this.selectedCategory)) {
            this.savedFocus = null;
            this.selectedCategory = category;
            ((TextView) this.epgView.findViewById(R.id.channelGridTitle)).setText(this.host.getCategoryTitle(category));
            // "RADIO" is the only key served by the radio pager; every other key shares the
            // channel grid.
            if ("RADIO".equals(category)) {
                this.radioPager.setVisibility(View.VISIBLE);
                this.channelPager.setVisibility(View.GONE);
                this.radioAdapter.refresh();
            } else {
                this.radioPager.setVisibility(View.GONE);
                this.channelPager.setVisibility(View.VISIBLE);
                ChannelGridPage channelGridPage = this.channelAdapter;
                // The grid keeps its last key while RADIO is shown, so switching to RADIO and back
                // to that same key reloads nothing.
                if (!category.equals(channelGridPage.category)) {
                    channelGridPage.category = category;
                    ChannelLoader channelLoader = channelGridPage.fragment.host.app.channelLoader;
                    // setChannels receives a new ArrayList copied from channelsByName's values, so
                    // later changes to the map do not alter that list.
                    channelGridPage.setChannels(new ArrayList<>(channelLoader.channelsByName.values()));
                }
            }
        }
        // Reached in every case, so picking any entry, even the current one, closes the panel.
        hideCategories();
    }

    public final boolean hideCategories() {
        if (this.categoryContainer.getVisibility() == View.VISIBLE) {
            this.categoryContainer.setVisibility(View.GONE);
            this.dateLabel.setVisibility(View.VISIBLE);
            ChannelGridPage channelAdapter2 = this.channelAdapter;
            // Holds the holders lock while flipping rowsVisible and showing rows. updateTimeline
            // holds the same lock while it hands rows to refresh threads.
            synchronized (channelAdapter2.holders) {
                channelAdapter2.rowsVisible = true;
                for (ChannelGridPage.RowHolder rowHolder : channelAdapter2.holders.values()) {
                    rowHolder.channelView.setVisibility(View.VISIBLE);
                }
            }
            ((RelativeLayout.LayoutParams) this.radioPager.getLayoutParams()).leftMargin = getResources().getDimensionPixelOffset(R.dimen.widowSpacing);
            this.radioPager.requestLayout();
            View view = this.savedFocus;
            if (view != null) {
                view.requestFocus();
                this.savedFocus = null;
            }
            return true;
        }
        return false;
    }

    public final void highlightProgram(Channel channel) {
        ChannelListAdapter channelListAdapter = this.radioAdapter;
        synchronized (channelListAdapter.holders) {
            channelListAdapter.selectedChannel = channel;
            channelListAdapter.hasSelection = true;
            for (ChannelListAdapter.EpgRowHolder rowHolder : channelListAdapter.holders.values()) {
                // Each row is read as its first six children, each tagged with an EpgCellTag, so a
                // row must hold at least six cells.
                for (int i = 0; i < 6; i++) {
                    View childAt = rowHolder.row.getChildAt(i);
                    if (channel.equals(((ChannelListAdapter.EpgCellTag) childAt.getTag()).channel)) {
                        ChannelListAdapter.highlight(childAt);
                    }
                }
            }
        }
    }

    public final void showCategories() {
        if (this.categoryContainer.getVisibility() != View.VISIBLE) {
            // findFocus gives null when nothing in the guide has focus, and hideCategories then
            // restores nothing.
            this.savedFocus = this.epgView.findFocus();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.radioPager.getLayoutParams();
            layoutParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.widowSpacing) + getResources().getDimensionPixelOffset(R.dimen.epgChannelWidth);
            this.radioPager.requestLayout();
            ChannelGridPage channelAdapter2 = this.channelAdapter;
            synchronized (channelAdapter2.holders) {
                channelAdapter2.rowsVisible = false;
                for (ChannelGridPage.RowHolder rowHolder : channelAdapter2.holders.values()) {
                    // INVISIBLE rather than GONE, so the hidden channel views keep their space and
                    // the grid does not reflow.
                    rowHolder.channelView.setVisibility(View.INVISIBLE);
                }
            }
            this.dateLabel.setVisibility(View.INVISIBLE);
            this.categoryContainer.setVisibility(View.VISIBLE);
            String str = this.selectedCategory;
            for (int i = 0; i < this.categoryList.getChildCount(); i++) {
                View childAt = this.categoryList.getChildAt(i);
                if (childAt.getTag().equals(str)) {
                    childAt.requestFocus();
                    return;
                }
            }
        }
    }

    public final void updateTimeline(boolean refreshOnThreads) {
        // A new formatter is built on each call, so the clock always uses the current default
        // zone.
        this.clockLabel.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
        Calendar instance = Calendar.getInstance();
        // round down to the last ten minutes
        instance.set(12, (instance.get(12) / 10) * 10);
        instance.set(13, 0);
        instance.set(14, 0);
        // Fields 12, 13, 14 and 10 are Calendar.MINUTE, SECOND, MILLISECOND and HOUR. At
        // 14:37:52.410 with hourOffset 2, the start becomes 16:30:00.000.
        instance.add(10, this.hourOffset);
        Calendar calendar = this.currentCalendar;
        // The rounded start moves once per ten minutes, so most ticks stop here after updating the
        // clock.
        if (calendar == null || calendar.compareTo(instance) != 0) {
            // A clone, because instance keeps advancing in the label loop below while the stored
            // start must not.
            this.currentCalendar = (Calendar) instance.clone();
            String format = this.dateFormat.format(instance.getTime());
            StringBuilder sb = new StringBuilder();
            // Upper-cases only the first character, so a weekday name formatted in lowercase gets
            // a capital.
            sb.append(format.substring(0, 1).toUpperCase());
            sb.append(format.substring(1));
            this.dateLabel.setText(sb.toString());
            // Each label advances ten minutes before it is formatted, so with a 16:30 start three
            // labels read 16:40, 16:50 and 17:00.
            for (int i = 0; i < this.timeContainer.getChildCount(); i++) {
                instance.add(12, 10);
                ((TextView) this.timeContainer.getChildAt(i)).setText(this.timeFormat.format(instance.getTime()));
            }
            ChannelGridPage channelAdapter2 = this.channelAdapter;
            // The grid shares this same Calendar object; each change replaces currentCalendar with
            // a new clone rather than altering it.
            channelAdapter2.startTime = this.currentCalendar;
            synchronized (channelAdapter2.holders) {
                for (ChannelGridPage.RowHolder rowHolder : channelAdapter2.holders.values()) {
                    // true starts one thread per row as Task kind 12; false refreshes each row
                    // here while the lock is held.
                    if (refreshOnThreads) {
                        new Thread(new Task(channelAdapter2, 12, rowHolder)).start();
                        continue;
                    }
                    ChannelGridPage.RowHolder.refresh(rowHolder);
                }
            }
        }
    }

    /**
     * Asks for the programme's details; the reply shows its synopsis (ResponseHandler, then
     * MainFragment.handleEvent).
     */
    public final void requestDetails(MediaItem item) {
        if (this.host != null) {
            ApiClient.Request request = this.host.app.apiClient.newRequest("program_details");
            // Value first and key second, for both putInt and putLong.
            request.putInt(item.channel.id, "channelId");
            request.putLong(item.start, "start");
            request.send(new ResponseHandler(new ChannelService(this.host.handler, this.host), 1, item));
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    /**
     * This screen takes no action on these three loader callbacks.
     */
    @Override
    public final void onStopped() {}

    @Override
    public final void onChanged() {}

    @Override
    public final void onListLoaded(ArrayList list) {}

    private final class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // A new zone keeps the instants but not the times shown: the formats take the zone and
            // the timeline is rebuilt.
            if ("android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {
                ChannelGuideFragment.this.timeFormat.setTimeZone(TimeZone.getDefault());
                ChannelGuideFragment.this.dateFormat.setTimeZone(TimeZone.getDefault());
                // Needed because compareTo compares instants, which a zone change leaves alone;
                // without the reset, updateTimeline would skip the redraw.
                ChannelGuideFragment.this.currentCalendar = null;
            }
            // Each broadcast updates the clock, and rows refresh on new threads only when the
            // rounded start has moved.
            ChannelGuideFragment.this.updateTimeline(true);
        }
    }
}
