package adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.channel.RunnableTask;

/**
 * A guide list whose rows report the one the user picks through a Listener; the pick runs after
 * the click, as RunnableTask kind 1, and onSelect says what it does.
 */
public abstract class GuideAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {
    public abstract void onSelect(int position);

    /** The click listener of owner's rows. */
    public static final class Listener implements View.OnClickListener {
        public final GuideAdapter owner;

        public Listener(GuideAdapter owner) {
            this.owner = owner;
        }

        @Override
        public final void onClick(View view) {
            view.post(new RunnableTask(((RecyclerView) view.getParent()).getChildAdapterPosition(view), 1, this));
        }
    }
}
