package adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.program.MediaItem;
import app.tv.screens.MainFragment;
import app.tv.screens.MainScreenTask;
import model.Channel;

import java.util.ArrayList;

/**
 * The recordings of MainFragment's selected channel, as a list. LoaderThread loads them.
 */
public final class ChannelGuideLoader extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
    public final MainFragment fragment;
    public Channel channel;
    public ArrayList<MediaItem> programs = new ArrayList<>();
    public MediaItem selected;
    /** Position of selected in programs; -1 for none. */
    public int selectedIndex = -1;
    public View focusedView;

    public ChannelGuideLoader(MainFragment fragment) {
        this.fragment = fragment;
    }

    public final void notifyChanged() {
        notifyDataSetChanged();
    }

    /** Shows the emptied list and loads it again. */
    public final void refresh() {
        notifyChanged();
        new LoaderThread(this).start();
    }

    @NonNull
    @Override
    public final ItemAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setFocusable(true);
        return new ItemAdapter.ItemViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull ItemAdapter.ItemViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(this.programs.get(position).title);
    }

    @Override
    public final int getItemCount() {
        return this.programs.size();
    }

    /**
     * Loads the recordings of the loader's channel. Until the recordings request exists (issue 8)
     * it reports that there are none.
     */
    public static final class LoaderThread extends Thread {
        public final ChannelGuideLoader loader;

        public LoaderThread(ChannelGuideLoader loader) {
            this.loader = loader;
        }

        @Override
        public final void run() {
            MainFragment fragment = this.loader.fragment;
            fragment.handler.post(new MainScreenTask(fragment, 11));
        }
    }
}
