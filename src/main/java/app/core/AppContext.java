package app.core;

import android.app.Application;

import api.ApiClient;
import app.channel.ChannelLoader;
import app.channel.MessageLoader;
import app.channel.PreferenceStore;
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
}
