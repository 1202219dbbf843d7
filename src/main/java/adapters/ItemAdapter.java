package adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder type of MainFragment's item lists (RunnableTask focuses one by position).
 */
public final class ItemAdapter {
    public static final class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
