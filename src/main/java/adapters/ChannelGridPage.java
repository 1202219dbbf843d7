package adapters;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.program.MediaItem;
import app.tasks.Task;
import app.tv.screens.ChannelGuideFragment;
import app.tv.screens.ClickDispatcher;
import model.Channel;

import br.com.maxvibe.oletv.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Pages of the channel grid: six channels a page, each with its programmes on the timeline that
 * starts at startTime. Only the channels of category are shown.
 */
public final class ChannelGridPage extends RecyclerView.Adapter<ChannelGridPage.RowHolder> {
    /** Length of the timeline, in milliseconds. */
    public static final long WINDOW = 3600000L;
    public ChannelGuideFragment fragment;
    public ViewPager2 pager;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final ArrayList<Channel> items = new ArrayList<>();
    /** Bound pages by position. */
    public final HashMap<Integer, RowHolder> holders = new HashMap<>();
    public final PageCallback pageCallback = new PageCallback();
    public String category = "ALL_CHANNELS";
    public int pageCount = 1;
    public boolean rowsVisible = true;
    public Calendar startTime;
    public Channel bufferingChannel;
    public boolean buffering;
    /** Plays the channel of a clicked cell on the guide's host. */
    public final ProgramGuideAdapter guide;

    public ChannelGridPage(ChannelGuideFragment fragment, ViewPager2 pager) {
        this.fragment = fragment;
        this.pager = pager;
        this.guide = new ProgramGuideAdapter(fragment.host);
        pager.registerOnPageChangeCallback(this.pageCallback);
    }

    /** Keeps the channels of category from the given list, in its order. */
    public final void setChannels(List channels) {
        this.items.clear();
        for (Object object : channels) {
            Channel channel = (Channel) object;
            if ("ALL_CHANNELS".equals(this.category) || ("FAVORITES".equals(this.category) ? channel.favorite : this.category.equals(channel.genre))) {
                this.items.add(channel);
            }
        }
        this.pageCount = Math.max((this.items.size() + 5) / 6, 1);
        notifyDataSetChanged();
    }

    /** Focuses the first channel of the page at position, if that page is bound. */
    public final void focusPage(int position) {
        RowHolder holder;
        synchronized (this.holders) {
            holder = this.holders.get(position);
        }
        if (holder != null && !holder.container.getChildAt(0).requestFocus()) {
            // An empty page (no favourites yet): the categories button takes the focus.
            this.fragment.epgView.findViewById(R.id.epgShowCategories).requestFocus();
        }
    }

    public static void showLoading(View row) {
        row.findViewById(R.id.itemEpgRowLoading).setVisibility(View.VISIBLE);
    }

    public final void hideLoading(View row) {
        row.findViewById(R.id.itemEpgRowLoading).setVisibility(View.GONE);
    }

    @NonNull
    @Override
    public final RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RowHolder holder = new RowHolder(this, inflater.inflate(R.layout.item_epg_page, parent, false));
        for (int i = 0; i < 6; i++) {
            holder.container.addView(inflater.inflate(R.layout.item_epg_channel, holder.container, false));
            holder.cells.addView(inflater.inflate(R.layout.item_epg_row, holder.cells, false));
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(@NonNull RowHolder holder, int position) {
        synchronized (this.holders) {
            this.holders.values().remove(holder);
            holder.position = position;
            this.holders.put(position, holder);
            holder.channelView.setVisibility(this.rowsVisible ? View.VISIBLE : View.INVISIBLE);
        }
        RowHolder.refresh(holder);
    }

    @Override
    public final void onViewRecycled(@NonNull RowHolder holder) {
        synchronized (this.holders) {
            this.holders.values().remove(holder);
        }
    }

    @Override
    public final int getItemCount() {
        return this.pageCount;
    }

    /** One page: the channel column (container, inside channelView) and the programme rows (cells). */
    public static final class RowHolder extends RecyclerView.ViewHolder {
        public final ChannelGridPage page;
        public final View channelView;
        public final ViewGroup container;
        public final ViewGroup cells;
        public int position;

        public RowHolder(ChannelGridPage page, View view) {
            super(view);
            this.page = page;
            this.channelView = view.findViewById(R.id.itemEpgPageChannels);
            this.container = (ViewGroup) view.findViewById(R.id.itemEpgPageChannelList);
            this.cells = (ViewGroup) view.findViewById(R.id.itemEpgPageRows);
        }

        /**
         * Shows the page's channels and their programmes between startTime and startTime + WINDOW.
         * Off the main thread it hands itself to the page's handler.
         */
        public static void refresh(RowHolder holder) {
            ChannelGridPage page = holder.page;
            if (Looper.myLooper() != Looper.getMainLooper()) {
                page.handler.post(new Task(page, 12, holder));
                return;
            }
            // The guide's view is gone.
            if (page.fragment == null) {
                return;
            }
            long from = page.startTime.getTimeInMillis();
            long to = from + WINDOW;
            for (int i = 0; i < 6; i++) {
                int index = holder.position * 6 + i;
                Channel channel = index < page.items.size() ? page.items.get(index) : null;
                View cell = holder.container.getChildAt(i);
                View row = holder.cells.getChildAt(i);
                cell.setTag(new ChannelTag(channel));
                row.setTag(new CellTag(channel));
                cell.setVisibility(channel != null ? View.VISIBLE : View.INVISIBLE);
                row.setVisibility(channel != null ? View.VISIBLE : View.INVISIBLE);
                LinearLayout programs = (LinearLayout) row.findViewById(R.id.itemEpgRowPrograms);
                programs.removeAllViews();
                if (channel == null) {
                    continue;
                }
                // A click on the channel plays it; one on a programme asks for its synopsis.
                cell.setOnClickListener(new ClickDispatcher(2, new ProgramGuideAdapter.MediaItem(page.guide, channel)));
                ((TextView) cell.findViewById(R.id.itemEpgChannelNumber)).setText(channel.number);
                ((TextView) cell.findViewById(R.id.itemEpgChannelName)).setText(channel.name);
                cell.findViewById(R.id.itemEpgChannelFavoriteIcon).setVisibility(channel.favorite ? View.VISIBLE : View.GONE);
                if (page.buffering && channel.equals(page.bufferingChannel)) {
                    showLoading(row);
                } else {
                    page.hideLoading(row);
                }
                // Each programme takes the share of the row that its time on the timeline takes;
                // a gap before it stays empty.
                programs.setWeightSum(WINDOW);
                long at = from;
                for (MediaItem item = channel.schedule; item != null && item.start < to; item = item.next) {
                    if (item.end <= at) {
                        continue;
                    }
                    if (item.start > at) {
                        programs.addView(new View(programs.getContext()), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, item.start - at));
                        at = item.start;
                    }
                    TextView text = (TextView) LayoutInflater.from(programs.getContext()).inflate(R.layout.item_epg_program, programs, false);
                    text.setText(item.title);
                    text.setTag(item);
                    text.setOnClickListener(view -> page.fragment.requestDetails((MediaItem) view.getTag()));
                    ((LinearLayout.LayoutParams) text.getLayoutParams()).weight = Math.min(item.end, to) - at;
                    programs.addView(text);
                    at = Math.min(item.end, to);
                }
            }
        }
    }

    /** Tag of a channel cell. */
    public static final class ChannelTag {
        public final Channel channel;

        public ChannelTag(Channel channel) {
            this.channel = channel;
        }
    }

    /** Tag of a programme row. */
    public static final class CellTag {
        public final Channel channel;

        public CellTag(Channel channel) {
            this.channel = channel;
        }
    }

    /** Moves the focus to the new page when the grid had it. */
    public final class PageCallback extends ViewPager2.OnPageChangeCallback {
        @Override
        public final void onPageSelected(int position) {
            if (ChannelGridPage.this.pager != null && ChannelGridPage.this.pager.hasFocus()) {
                focusPage(position);
            }
        }
    }
}
