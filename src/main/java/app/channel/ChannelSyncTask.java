/*
 * Runs one of two jobs chosen by the constructor. The loader form syncs the channel list under the
 * loader's loadLock: it loads stored channels if needed, downloads the list when the hash calls
 * for it, hands the records to a ChannelListUpdate on the database executor and installs the new
 * collections, then either restarts the API holder on a full reload or notifies listeners. The
 * activity form sets the greeting and shows or hides the account-related menu buttons, rewiring
 * their focus links for a logged-in or logged-out user.
 */
package app.channel;

import android.view.View;
import android.widget.TextView;

import api.ApiClient;
import api.ApiClientHolder;
import br.com.maxvibe.oletv.R;
import br.tv.ole.oletv.MainActivity;
import br.tv.ole.core.persistence.DatabaseHelper;
import model.Channel;
import model.ChannelGroup;
import app.tv.screens.MainFragment;
import util.IdGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChannelSyncTask implements Runnable {
    /**
     * A ChannelLoader for kind 0 or a MainActivity for kind 1; run casts it to match.
     */
    public final Object target;
    /**
     * For kind 1 whether the user is logged in; for kind 0 it carries the full-reload flag.
     */
    public final boolean loggedIn;
    /**
     * The user's name for kind 1, the expected channel list hash for kind 0.
     */
    public final String value;
    public final int kind;

    @Override
    public final void run() {
        boolean updated = false;
        switch (this.kind) {
            // Any kind other than 0 takes this branch; only the activity constructor sets one.
            default: {
                MainActivity activity = (MainActivity)this.target;
                TextView accountName = activity.accountName;
                boolean loggedIn = this.loggedIn;
                if (accountName != null) {
                    if (loggedIn) {
                        // The text is the hello string, a comma and a space, then the value.
                        accountName.setText(String.format("%s, %s", activity.getString(R.string.hello), this.value));
                    } else {
                        accountName.setText(activity.getString(R.string.welcome, activity.getString(R.string.app_name)));
                    }
                }
                MainFragment mainFragment = (MainFragment)activity.videoFragment;
                if (mainFragment == null) return;
                if (loggedIn) {
                    mainFragment.showMenu();
                    View menuView = mainFragment.menuView;
                    if (menuView == null) return;
                    // Visibility 0 is View.VISIBLE and 8 is View.GONE. While logged in, focus
                    // moves from parental control down to messages, and cancel and audio move up
                    // to my account.
                    menuView.findViewById(R.id.menuButtonMessages).setVisibility(0);
                    mainFragment.menuView.findViewById(R.id.menuButtonMyDevices).setVisibility(0);
                    mainFragment.menuView.findViewById(R.id.menuButtonMyAccount).setVisibility(0);
                    mainFragment.menuView.findViewById(R.id.menuButtonParentalControl).setNextFocusDownId(R.id.menuButtonMessages);
                    mainFragment.menuView.findViewById(R.id.menuButtonCancel).setNextFocusUpId(R.id.menuButtonMyAccount);
                    mainFragment.menuView.findViewById(R.id.menuButtonAudio).setNextFocusUpId(R.id.menuButtonMyAccount);
                    return;
                }
                mainFragment.buttonsPane.findViewById(R.id.buttonsPaneMessages).setVisibility(8);
                View menuView = mainFragment.menuView;
                if (menuView == null) return;
                // If a button about to be hidden is selected, audio is clicked first so the
                // selection moves to a button that stays visible.
                if (menuView.findViewById(R.id.menuButtonMessages).isSelected() || mainFragment.menuView.findViewById(R.id.menuButtonMyDevices).isSelected() || mainFragment.menuView.findViewById(R.id.menuButtonMyAccount).isSelected()) {
                    mainFragment.menuView.findViewById(R.id.menuButtonAudio).performClick();
                }
                mainFragment.menuView.findViewById(R.id.menuButtonMessages).setVisibility(8);
                mainFragment.menuView.findViewById(R.id.menuButtonMyDevices).setVisibility(8);
                mainFragment.menuView.findViewById(R.id.menuButtonMyAccount).setVisibility(8);
                // With those buttons gone, the focus links go straight between parental control
                // and cancel or audio.
                mainFragment.menuView.findViewById(R.id.menuButtonParentalControl).setNextFocusDownId(R.id.menuButtonCancel);
                mainFragment.menuView.findViewById(R.id.menuButtonCancel).setNextFocusUpId(R.id.menuButtonParentalControl);
                mainFragment.menuView.findViewById(R.id.menuButtonAudio).setNextFocusUpId(R.id.menuButtonParentalControl);
                return;
            }
            case 0:
        }
        ChannelLoader channelLoader = (ChannelLoader)this.target;
        String channelsHash = this.value;
        boolean fullReload = this.loggedIn;
        try {
            // Held until the release at the end of run, so syncs on the same loader run one at a
            // time.
            channelLoader.loadLock.acquire();
        }
        catch (InterruptedException interruptedException) {
            // Interrupted before the lock was taken: this sync is dropped.
            return;
        }
        if (!channelLoader.loaded) {
            // Stored channels are loaded once; this also counts as an update for the listener
            // step.
            channelLoader.reloadChannels(fullReload);
            updated = true;
        }
        // Download the channel list only when the stored hash differs from the given one
        if (channelsHash != null && (channelLoader.channelsById.size() == 0 || !channelsHash.equals(channelLoader.preferences.getString("ChannelLoader", "channelsHash", null)))) {
            // An empty channel map also forces the download, and a null hash never does.
            ApiClient apiClient = channelLoader.context.apiClient;
            String path = IdGenerator.get(26);
            JSONObject response = apiClient.new Request(path).execute();
            if (response != null) {
                try {
                    // The answer is used only when its status is success and its hash matches the
                    // one given, so a list for another hash is ignored.
                    if ("success".equals(response.getString("status")) && channelsHash.equals(response.getJSONObject("data").getString("hash"))) {
                        // The stored hash is cleared before the update and written back by
                        // ChannelListUpdate only when it completes, so a failed update is retried
                        // by the next sync.
                        channelLoader.preferences.putString("ChannelLoader", "channelsHash", null);
                        TreeMap groupNames = new TreeMap<>();
                        TreeMap<Integer, Channel> channelsById = new TreeMap<>();
                        TreeMap<String, Channel> channelsByName = new TreeMap<>();
                        TreeMap<String, Channel> hiddenChannels = new TreeMap<>();
                        ArrayList catchUpChannels = new ArrayList<>();
                        TreeMap<Integer, ChannelGroup> groupsById = new TreeMap<>();
                        // Pinned channels and, inside ChannelListUpdate, each genre set are
                        // ordered by channel number through ItemComparator kinds 1 and 2.
                        TreeSet pinnedChannels = new TreeSet<>(new ItemComparator(1));
                        TreeMap channelsByGenre = new TreeMap<>();
                        JSONArray records = response.getJSONArray("records");
                        DatabaseHelper executor = channelLoader.context.database;
                        executor.execute(new ChannelListUpdate(channelLoader, records, fullReload, catchUpChannels, groupNames, channelsById, hiddenChannels, channelsByName, pinnedChannels, channelsByGenre, groupsById, channelsHash));
                        // The loader's maps are replaced by the ones handed to the update;
                        // channelList receives only the catch-up channels.
                        channelLoader.groupsById = groupsById;
                        channelLoader.channelsById = channelsById;
                        channelLoader.channelsByName = channelsByName;
                        channelLoader.hiddenChannels = hiddenChannels;
                        channelLoader.channelList = catchUpChannels;
                        channelLoader.pinnedChannels = pinnedChannels;
                        updated = true;
                    }
                }
                catch (JSONException jsonException) {
                    // empty catch block
                }
            }
        }
        // A full reload restarts the API holder instead of notifying listeners.
        if (fullReload) {
            // No activity holds the controller once it has been destroyed.
            ApiClientHolder holder = channelLoader.context.apiHolder;
            if (holder != null) {
                holder.restart();
            }
        } else if (updated) {
            List<ChannelLoader.ChannelListener> listeners = channelLoader.listeners;
            // The recent list is locked before the listeners, as ChannelRefreshTask does, so its
            // copy cannot change while it is taken.
            synchronized (channelLoader.recentChannels) {
                synchronized (listeners) {
                    if (channelLoader.listeners.size() > 0) {
                        // The copies are built once and shared by every listener, so later changes
                        // to the loader's collections do not reach them.
                        ArrayList channels = new ArrayList<>(channelLoader.channelsByName.values());
                        ArrayList hidden = new ArrayList<>(channelLoader.hiddenChannels.values());
                        ArrayList groups = new ArrayList<>(channelLoader.groupsById.values());
                        ArrayList recent = new ArrayList<>(channelLoader.recentChannels);
                        for (ChannelLoader.ChannelListener channelListener : channelLoader.listeners) {
                            channelListener.onChannelsLoaded(channels, hidden, groups);
                            channelListener.onListLoaded(recent);
                        }
                    }
                }
            }
        }
        // Lets the next sync on this loader proceed.
        channelLoader.loadLock.release();
    }

    public ChannelSyncTask(ChannelLoader channelLoader, String string, boolean bl) {
        this.kind = 0;
        this.target = channelLoader;
        this.value = string;
        this.loggedIn = bl;
    }

    public ChannelSyncTask(MainActivity mainActivity, boolean bl, String string) {
        this.kind = 1;
        this.target = mainActivity;
        this.loggedIn = bl;
        this.value = string;
    }
}
