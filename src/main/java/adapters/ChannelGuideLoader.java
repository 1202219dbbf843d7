/*
 * Lists the recordings of one channel for MainFragment and plays the one picked. refresh rebinds
 * the current rows and starts a LoaderThread, which requests the channel's recordings off the main
 * thread, parses them into RecordingProgram items and posts the result to the fragment's handler.
 * There the result replaces programs only if channel is still the same object the thread read at
 * its start. A row click goes through GuideAdapter.Listener, which posts the row's position to
 * onSelect after the click.
 */
package adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import br.com.maxvibe.oletv.R;
import app.program.MediaItem;
import app.program.RecordingProgram;
import app.tv.screens.ClickDispatcher;
import app.tv.screens.MainFragment;
import app.tv.screens.MainScreenTask;
import app.tv.screens.PasswordEntryRunnable;
import model.Channel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The recordings of MainFragment's selected channel, as a list. LoaderThread loads them; a click
 * on one plays it.
 */
public final class ChannelGuideLoader extends GuideAdapter {
    public final MainFragment fragment;
    public final ProgramGuideAdapter guide;
    /**
     * Each LoaderThread reads this once and compares it by reference when its result arrives, so
     * set it before refresh to load another channel.
     */
    public Channel channel;
    public ArrayList<MediaItem> programs = new ArrayList<>();
    public MediaItem selected;
    /** Position of selected in programs; -1 for none. */
    public int selectedIndex = -1;
    public View focusedView;
    /**
     * Formats start as day/month and 24-hour time, e.g. "03/03 14:05".
     */
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("dd/MM HH:mm", Locale.getDefault());

    public ChannelGuideLoader(MainFragment fragment) {
        this.fragment = fragment;
        this.guide = new ProgramGuideAdapter(fragment);
    }

    public final void notifyChanged() {
        notifyDataSetChanged();
    }

    /** Shows the emptied list and loads it again. */
    public final void refresh() {
        notifyChanged();
        // The rebind above happens at once on the calling thread; the loaded list arrives later
        // through the fragment's handler.
        new LoaderThread(this).start();
    }

    @NonNull
    @Override
    public final ItemAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = (TextView) this.fragment.getLayoutInflater().inflate(R.layout.item_recording, parent, false);
        return new ItemAdapter.ItemViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(@NonNull ItemAdapter.ItemViewHolder holder, int position) {
        // A recording titled News whose start in epoch milliseconds falls on 3 March at 14:05
        // reads "03/03 14:05  News".
        MediaItem item = this.programs.get(position);
        ((TextView) holder.itemView).setText(this.timeFormat.format(new Date(item.start)) + "  " + item.title);
        holder.itemView.setOnClickListener(new Listener(this));
    }

    /** The recording picked is played and the list closes; a list reloaded since is left alone. */
    @Override
    public final void onSelect(int position) {
        // The position comes from a task posted after the click and may be -1 from
        // getChildAdapterPosition, so it is checked against the list as it is when the task runs.
        if (position < 0 || position >= this.programs.size()) {
            return;
        }
        this.selected = this.programs.get(position);
        this.selectedIndex = position;
        // findViewByPosition gives null for a row that is not laid out, and that value is what the
        // click is dispatched with.
        this.focusedView = this.fragment.recyclerView.getLayoutManager().findViewByPosition(position);
        this.fragment.recordingsView.setVisibility(View.GONE);
        // The cast holds for lists that LoaderThread builds, which contain only RecordingProgram
        // items.
        new ClickDispatcher(2, new ProgramGuideAdapter.MediaItem(this.guide, (RecordingProgram) this.selected)).onClick(this.focusedView);
    }

    @Override
    public final int getItemCount() {
        return this.programs.size();
    }

    /**
     * Loads the recordings of the loader's channel. An empty list shows MainScreenTask 11, a
     * failed request MainScreenTask 12; a list hides the spinner (PasswordEntryRunnable 8).
     */
    public static final class LoaderThread extends Thread {
        public final ChannelGuideLoader loader;

        public LoaderThread(ChannelGuideLoader loader) {
            this.loader = loader;
        }

        @Override
        public final void run() {
            MainFragment fragment = this.loader.fragment;
            Channel channel = this.loader.channel;
            ArrayList<MediaItem> list = new ArrayList<>();
            ApiClient.Request request = fragment.app.apiClient.newRequest("recording_list");
            // channelId is sent as 0 when no channel is set; putInt takes the value before the
            // key.
            request.putInt(channel != null ? channel.id : 0, "channelId");
            JSONObject response = request.execute();
            try {
                if (response == null || !"success".equals(response.getString("status"))) {
                    fragment.handler.post(new MainScreenTask(fragment, 12));
                    return;
                }
                JSONArray records = response.getJSONArray("records");
                for (int i = 0; i < records.length(); i++) {
                    JSONObject record = records.getJSONObject(i);
                    // id, start, end, title, titleComplement and rating are required, so one
                    // record lacking any of them throws and the whole list is reported as a
                    // failure; iconUrl alone may be absent and then becomes an empty string.
                    list.add(new RecordingProgram(channel, record.getString("id"), record.getLong("start"), record.getLong("end"), record.getString("title"), record.getString("titleComplement"), record.getString("rating"), record.optString("iconUrl")));
                }
            } catch (JSONException e) {
                fragment.handler.post(new MainScreenTask(fragment, 12));
                return;
            }
            // programs and the follow-up tasks are only touched on the main thread, through the
            // fragment's handler.
            fragment.handler.post(() -> {
                // A list for a channel that is no longer selected is dropped.
                if (this.loader.channel == channel) {
                    this.loader.programs = list;
                    this.loader.notifyChanged();
                    (list.isEmpty() ? new MainScreenTask(fragment, 11) : new PasswordEntryRunnable(fragment, 8)).run();
                    // The latest recording takes the focus once the rows are laid out.
                    fragment.recyclerView.post(() -> {
                        // An empty result leaves the focus where it is.
                        if (fragment.recyclerView.getChildCount() > 0) {
                            fragment.recyclerView.getChildAt(0).requestFocus();
                        }
                    });
                }
            });
        }
    }
}
