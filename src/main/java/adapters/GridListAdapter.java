package adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import br.com.maxvibe.oletv.R;
import model.Channel;

/**
 * The channels of a list on the player screen. Each item view is tagged with its channel.
 * pendingFocusPosition is the position to focus once the list is laid out again (-1: none), and
 * skipNextTouch makes the touch listener let one touch pass.
 */
public final class GridListAdapter extends BaseAdapter {
    public List<Channel> items = new ArrayList<>();
    public int pendingFocusPosition = -1;
    public boolean skipNextTouch;

    public final int itemCount() {
        return this.items.size();
    }

    public final Channel getChannel(int position) {
        return position >= 0 && position < this.items.size() ? this.items.get(position) : null;
    }

    public final void setItems(List<Channel> channels) {
        this.items = channels;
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
        return this.items.get(position).id;
    }

    /** The grids' cell: a text on the button background, made once and reused. */
    static TextView cell(View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(parent.getContext());
            view.setBackgroundResource(R.drawable.button_background);
            view.setPadding(12, 12, 12, 12);
            view.setTextColor(0xFFFFFFFF);
        }
        return view;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView view = GridListAdapter.cell(convertView, parent);
        Channel channel = this.items.get(position);
        view.setText(channel.number + "  " + channel.name + (channel.favorite ? "  ★" : ""));
        view.setTag(channel);
        return view;
    }
}
