/*
 * Runs one of three jobs chosen by kind on a cast target, with an int payload. Kind 0 syncs
 * messages for a MessageLoader. Kind 1 passes the payload to the listener owner's onSelect. Any
 * other kind resets a MainFragment's guide loader and moves focus to the list item at adapter
 * position payload.
 */
package app.channel;

import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import adapters.ChannelGuideLoader;
import adapters.GuideAdapter.Listener;
import adapters.ItemAdapter;
import app.tv.screens.MainFragment;
import app.tv.screens.PasswordEntryRunnable;
import util.IdGenerator;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class RunnableTask implements Runnable {
    public final int kind;
    public final Object target;
    public final int payload;

    public RunnableTask(int payload, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        if (kind == 0) {
            MessageLoader messageLoader = (MessageLoader) this.target;
            int messageLogId = this.payload;
            // Locking the loader lets only one sync at a time compare ids, fetch and reload.
            synchronized (messageLoader) {
                String storedId = messageLoader.preferences.getEntry("MessageLoader", "messageLogId").value;
                boolean changed = false;
                // A fetch happens only when the payload id is above the stored messageLogId, which
                // counts as 0 when absent: payload 12 with stored 10 fetches, payload 10 does not.
                // A stored value that is not a number makes Integer.parseInt throw
                // NumberFormatException.
                if (messageLogId > (storedId != null ? Integer.parseInt(storedId) : 0)) {
                    ApiClient apiClient = messageLoader.context.apiClient;
                    String generate = IdGenerator.get(21);
                    ApiClient.Request request = apiClient.new Request(generate);
                    String lastId = messageLoader.preferences.getEntry("MessageLoader", "messageLogId").value;
                    request.putInt(lastId != null ? Integer.parseInt(lastId) : 0, "lastMessageLogId");
                    // execute returns the reply directly. MessageLogUpdate applies it inside one
                    // transaction and sets the flag that decides whether to reload.
                    JSONObject result = request.execute();
                    AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                    messageLoader.context.database.runInTransaction(new MessageLogUpdate(messageLoader, result, atomicBoolean));
                    changed = atomicBoolean.get();
                }
                // The first run reloads even without new messages, which is what sets loaded to
                // true.
                if (changed || !messageLoader.loaded) {
                    messageLoader.reload();
                }
            }
        } else if (kind == 1) {
            Listener listener = (Listener) this.target;
            listener.owner.onSelect(this.payload);
        } else {
            MainFragment mainFragment = (MainFragment) this.target;
            RecyclerView recyclerView = mainFragment.recyclerView;
            // Nothing happens when the list is gone, the fragment is detached, or no view holder
            // is bound at that position, as for an item outside the laid-out rows.
            if (recyclerView != null && !mainFragment.detached) {
                ItemAdapter.ItemViewHolder itemViewHolder = (ItemAdapter.ItemViewHolder) recyclerView.findViewHolderForAdapterPosition(this.payload);
                if (itemViewHolder != null) {
                    ChannelGuideLoader channelGuideLoader = mainFragment.guideLoader;
                    // The guide loader's selection is cleared before refresh, so the rebuilt guide
                    // starts with no selected program.
                    channelGuideLoader.selected = null;
                    channelGuideLoader.programs = new ArrayList<>();
                    channelGuideLoader.focusedView = null;
                    channelGuideLoader.selectedIndex = -1;
                    channelGuideLoader.refresh();
                    MainFragment fragment = channelGuideLoader.fragment;
                    fragment.handler.post(new PasswordEntryRunnable(fragment, 4));
                    itemViewHolder.itemView.requestFocus();
                }
            }
        }
    }
}
