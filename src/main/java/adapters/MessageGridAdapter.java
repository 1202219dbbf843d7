/*
 * Shows the messages of a MessageLoader in a grid, each row the shared button cell tagged with its
 * Message. The adapter keeps its own copy of the loader's list, taken at construction and on each
 * refresh, so the grid changes only when refresh is called.
 */
package adapters;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.channel.MessageLoader;
import app.model.Message;
import br.com.maxvibe.oletv.R;

/**
 * The messages of the menu's message grid, as the MessageLoader last loaded them. Each row is
 * tagged with its Message; unread messages are marked.
 */
public final class MessageGridAdapter extends BaseAdapter {
    public final MessageLoader loader;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public List<Message> items;

    public MessageGridAdapter(MessageLoader loader) {
        this.loader = loader;
        this.items = new ArrayList<>(loader.items);
    }

    /**
     * Takes the loader's current list.
     */
    public final void refresh() {
        this.items = new ArrayList<>(this.loader.items);
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Row ids are the messages' own ids rather than positions.
        return this.items.get(position).id;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView view = GridListAdapter.cell(convertView, parent);
        Message message = this.items.get(position);
        // A readTime of 0 counts as unread; the title is then prefixed with the unread label and a
        // colon.
        view.setText(message.readTime == 0L ? parent.getContext().getString(R.string.message_unread) + ": " + message.title : message.title);
        view.setTag(message);
        return view;
    }
}
