/*
 * Pages a list of radios six to a page for a ViewPager2, binding each page's fixed six cells from
 * channels and marking the cell whose channel equals selectedChannel. holders maps each bound page
 * position to its holder, so focusPage and the page callback can reach a page's cells; bind and
 * recycle keep that map current under its own lock. pageCount is not derived from channels here,
 * and refresh only rebinds the pages.
 */
package adapters;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.tv.screens.ChannelGuideFragment;
import app.tv.screens.ClickDispatcher;
import model.Channel;

import br.com.maxvibe.oletv.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages of the radio list, six radios a page. The selected radio is highlighted.
 */
public final class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.EpgRowHolder> {
    public ChannelGuideFragment fragment;
    public ViewPager2 pager;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A page reads indexes position*6 to position*6+5; cells past the end of the list are hidden.
     */
    public final ArrayList<Channel> channels = new ArrayList<>();
    /** Bound pages by position. */
    public final HashMap<Integer, EpgRowHolder> holders = new HashMap<>();
    public final PageCallback pageCallback = new PageCallback();
    /**
     * Page count reported to the pager; while it is 1 an empty list still shows one blank page.
     */
    public int pageCount = 1;
    public Channel selectedChannel;
    /**
     * A cell is shown selected only while this is true and its channel equals selectedChannel.
     */
    public boolean hasSelection;
    /** Plays the radio of a clicked cell on the guide's host. */
    public final ProgramGuideAdapter guide;

    public ChannelListAdapter(ChannelGuideFragment fragment, ViewPager2 pager) {
        this.fragment = fragment;
        this.pager = pager;
        this.guide = new ProgramGuideAdapter(fragment.host);
        pager.registerOnPageChangeCallback(this.pageCallback);
    }

    public final void refresh() {
        notifyDataSetChanged();
    }

    /** Marks cell as the selected one of its page. */
    public static void highlight(View cell) {
        // cell's parent is its page row, so only the other cells of that page are cleared; cells
        // on other pages keep their state until rebound.
        ViewGroup row = (ViewGroup) cell.getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setSelected(false);
        }
        cell.setSelected(true);
    }

    @NonNull
    @Override
    public final EpgRowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        EpgRowHolder holder = new EpgRowHolder(inflater.inflate(R.layout.item_radio_page, parent, false));
        for (int i = 0; i < 6; i++) {
            holder.row.addView(inflater.inflate(R.layout.item_radio_channel, holder.row, false));
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(@NonNull EpgRowHolder holder, int position) {
        synchronized (this.holders) {
            // Removes this holder from the position it was bound to before, so a reused holder is
            // never mapped under two pages.
            this.holders.values().remove(holder);
            this.holders.put(position, holder);
            for (int i = 0; i < 6; i++) {
                // Page 2, cell 3 reads index 2*6+3 = 15; with 14 channels that cell is hidden and
                // its click listener is cleared.
                int index = position * 6 + i;
                Channel channel = index < this.channels.size() ? this.channels.get(index) : null;
                View cell = holder.row.getChildAt(i);
                cell.setTag(new EpgCellTag(channel));
                cell.setVisibility(channel != null ? View.VISIBLE : View.INVISIBLE);
                // Selection is recomputed on every bind, so a mark left by highlight survives a
                // rebind only when it matches selectedChannel.
                cell.setSelected(this.hasSelection && channel != null && channel.equals(this.selectedChannel));
                ((TextView) cell.findViewById(R.id.itemRadioName)).setText(channel != null ? channel.name : null);
                // A click plays the radio and marks it as the selected one.
                cell.setOnClickListener(channel == null ? null : view -> {
                    // channel is captured per cell, so the click plays the radio bound when this
                    // listener was set.
                    new ClickDispatcher(2, new ProgramGuideAdapter.MediaItem(this.guide, channel)).onClick(view);
                    this.fragment.highlightProgram(channel);
                });
            }
        }
    }

    @Override
    public final void onViewRecycled(@NonNull EpgRowHolder holder) {
        synchronized (this.holders) {
            this.holders.values().remove(holder);
        }
    }

    @Override
    public final int getItemCount() {
        return this.pageCount;
    }

    /** Focuses the first radio of the page at position, if that page is bound. */
    public final void focusPage(int position) {
        EpgRowHolder holder;
        synchronized (this.holders) {
            holder = this.holders.get(position);
        }
        if (holder != null) {
            // Cell 0 exists on every page because six cells are added at creation, though it may
            // be invisible on a page past the last radio.
            holder.row.getChildAt(0).requestFocus();
        }
    }

    /** One page: row holds its six radio cells. */
    public static final class EpgRowHolder extends RecyclerView.ViewHolder {
        public final ViewGroup row;

        public EpgRowHolder(View view) {
            super(view);
            this.row = (ViewGroup) view;
        }
    }

    /** Tag of a radio cell. */
    public static final class EpgCellTag {
        public final Channel channel;

        public EpgCellTag(Channel channel) {
            this.channel = channel;
        }
    }

    /** Moves the focus to the new page when the list had it. */
    public final class PageCallback extends ViewPager2.OnPageChangeCallback {
        @Override
        public final void onPageSelected(int position) {
            // Paging moves the focus only when the pager already held it, so focus elsewhere on
            // the screen stays put.
            if (ChannelListAdapter.this.pager != null && ChannelListAdapter.this.pager.hasFocus()) {
                focusPage(position);
            }
        }
    }
}
