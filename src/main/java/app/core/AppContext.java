package app.core;

import android.app.Application;

import androidx.room.Room;

import api.AccountService;
import api.ApiClient;
import api.ApiClientHolder;
import app.channel.ChannelLoader;
import app.channel.MessageLoader;
import app.channel.PreferenceStore;
import br.com.maxvibe.oletv.R;
import br.tv.ole.core.persistence.DatabaseHelper;
import session.AccountSession;

/**
 * The application: creates the services every screen shares and hands them on.
 */
public class AppContext extends Application {
    public ApiClient apiClient;
    public DatabaseHelper database;
    public PreferenceStore preferenceStore;
    public ChannelLoader channelLoader;
    public MessageLoader messageLoader;
    public AccountSession accountSession;
    public AccountService accountService;
    /**
     * The start-screen state holder, restarted after a full channel reload; its listener (the
     * activity) is told of loading progress and of message changes. The activity sets it.
     */
    public volatile ApiClientHolder apiHolder;

    @Override
    public void onCreate() {
        super.onCreate();
        this.apiClient = new ApiClient(System.getProperty("api.url", getString(R.string.api_url)));
        this.database = Room.databaseBuilder(this, DatabaseHelper.class, "app.db").build();
        this.preferenceStore = new PreferenceStore(this);
        this.channelLoader = new ChannelLoader(this);
        // The hourly programme refresh lives as long as the loader.
        this.channelLoader.refreshThread.set(new ChannelLoader.ChannelRefreshThread(this.channelLoader));
        this.channelLoader.refreshThread.get().start();
        this.messageLoader = new MessageLoader(this);
        this.accountSession = new AccountSession(this);
        this.accountService = new AccountService(this);
    }

    /**
     * Progress of a full channel download: index records of total done.
     */
    public final void onProgress(int index, int total) {
        ApiClientHolder holder = this.apiHolder;
        if (holder != null) {
            holder.listener.onChannelLoadProgress(index, total);
        }
    }

    /**
     * Progress of loading the stored channels: count of total done.
     */
    public final void onLoadProgress(int count, int total) {
        ApiClientHolder holder = this.apiHolder;
        if (holder != null) {
            holder.listener.onChannelLoadProgress(count, total);
        }
    }

    /**
     * The messages were reloaded.
     */
    public final void notifyChanged() {
        ApiClientHolder holder = this.apiHolder;
        if (holder != null) {
            holder.listener.onMessagesReloaded();
        }
    }
}
