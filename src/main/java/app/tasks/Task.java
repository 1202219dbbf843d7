package app.tasks;

/**
 * Runs one of several small actions chosen by kind, like TaskDispatcher. Target and payload are
 * cast to the types that kind expects.
 */
public final class Task implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public Task(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 6: {
                // Marks the message read, here and on the server, then reloads the list.
                app.channel.MessageLoader messageLoader = (app.channel.MessageLoader) this.target;
                app.model.Message message = (app.model.Message) this.payload;
                if (message.readTime == 0L) {
                    message.readTime = System.currentTimeMillis();
                    messageLoader.context.database.messageDao().update(message);
                    messageLoader.context.apiClient.newRequest("message_mark_read").putLong(message.id, "messageId").send(null);
                    messageLoader.reload();
                }
                return;
            }
            case 12:
                // Refreshes one page of the guide's channel grid (target is its ChannelGridPage).
                adapters.ChannelGridPage.RowHolder.refresh((adapters.ChannelGridPage.RowHolder) this.payload);
                return;
            case 8: {
                // Pushes the position of the item the poller read to the UI, once it is ready.
                br.tv.ole.core.player.MediaPlayer player = (br.tv.ole.core.player.MediaPlayer) this.target;
                app.source.ChannelSource source = (app.source.ChannelSource) this.payload;
                if (player.uiCallback != null && source != null && source.isReady()) {
                    player.uiCallback.updateProgress(player.getProgress(), player.formatPosition(), player.formatDuration());
                }
                return;
            }
            case 9:
                // Plays the next or previous recording that the server gave.
                ((br.tv.ole.core.player.MediaPlayer) this.target).setCurrentMedia((app.program.RecordingProgram) this.payload);
                return;
            case 10: {
                // Plays the stream the server gave for the current item, from its position, with
                // its user agent and with its token as a request header.
                br.tv.ole.core.player.MediaPlayer player = (br.tv.ole.core.player.MediaPlayer) this.target;
                n1.StreamInfo stream = (n1.StreamInfo) this.payload;
                player.urlRequestPending = false;
                if (!stream.source.equals(player.currentItemRef.get())) {
                    return;
                }
                player.stopped = false;
                player.autoPlay = true;
                com.google.android.exoplayer2.upstream.DefaultHttpDataSource.Factory http =
                        new com.google.android.exoplayer2.upstream.DefaultHttpDataSource.Factory()
                                .setDefaultRequestProperties(java.util.Collections.singletonMap("X-Stream-Token", stream.token));
                if (stream.userAgent.length() > 0) {
                    http.setUserAgent(stream.userAgent);
                }
                com.google.android.exoplayer2.ExoPlayer exoPlayer =
                        (com.google.android.exoplayer2.ExoPlayer) player.exoPlayer.getWrappedPlayer();
                exoPlayer.setMediaSource(new com.google.android.exoplayer2.source.DefaultMediaSourceFactory(
                        new com.google.android.exoplayer2.upstream.DefaultDataSource.Factory(player.playerView.getContext().getApplicationContext(), http))
                        .createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(stream.url)), stream.position);
                exoPlayer.prepare();
                exoPlayer.setPlayWhenReady(true);
                return;
            }
            case 17: {
                // Shows the device-limit screen with the account's devices; the ones picked there
                // are removed by MainActivity.removeDevices before the login is sent again.
                br.tv.ole.oletv.MainActivity activity = (br.tv.ole.oletv.MainActivity) this.target;
                activity.deviceStore = new adapters.DeviceAdapter(activity.apiHolder.app, null, (java.util.ArrayList) this.payload);
                android.widget.GridView grid = (android.widget.GridView) home.ActivityTask.showScreen(activity, br.com.maxvibe.oletv.R.layout.screen_device_limit, 0).findViewById(br.com.maxvibe.oletv.R.id.devicesGrid);
                grid.setAdapter(activity.deviceStore);
                grid.setOnItemClickListener(new app.tv.screens.DeviceSelectionListener(1, activity));
                grid.requestFocus();
                return;
            }
            default:
                return;
        }
    }
}
