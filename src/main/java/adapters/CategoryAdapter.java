package adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.tv.screens.MainFragment;

import br.com.maxvibe.oletv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills MainFragment's categoryList with one entry per category key in items, in order, so the
 * entry at a position is the child at that index.
 */
public final class CategoryAdapter {
    public final MainFragment fragment;
    public List items = new ArrayList<>();
    /** Position to focus once the entries are back; -1 for none. */
    public int pendingFocusPosition = -1;
    /** Set to let the next touch pass without counting as user interaction. */
    public boolean skipNextTouch;

    public CategoryAdapter(MainFragment fragment) {
        this.fragment = fragment;
    }

    public final void refresh() {
        ViewGroup list = this.fragment.categoryList;
        list.removeAllViews();
        for (Object item : this.items) {
            View view = this.fragment.getLayoutInflater().inflate(R.layout.item_channel_category, list, false);
            view.setTag(item);
            ((TextView) view.findViewById(R.id.category)).setText(this.fragment.getCategoryTitle((String) item));
            list.addView(view);
        }
    }
}
