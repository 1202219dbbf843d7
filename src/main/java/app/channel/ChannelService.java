package app.channel;

import android.os.Handler;

import app.tv.screens.MainFragment;

/**
 * Target of ResponseHandler's programme-details replies: the Event built from a reply is posted to
 * handler and handed to manager, the screen that shows it.
 */
public final class ChannelService {
    public final Handler handler;
    public final MainFragment manager;

    public ChannelService(Handler handler, MainFragment manager) {
        this.handler = handler;
        this.manager = manager;
    }
}
