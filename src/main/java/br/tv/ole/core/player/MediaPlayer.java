/*
 * Plays live channels, recordings and on-demand titles through one player built in the
 * constructor, and reports what happens to a UiCallback. setCurrentMedia swaps the item in
 * currentItemRef, resets the per-item flags and track choices, and posts work to the shared
 * handler. The b_2 callbacks below (v, O, z, c, n0, e0, q0) then react to the player: they restart
 * after errors, save recording positions, handle the end of an item and rebuild the TrackMenu.
 * While an on-demand item plays, a PositionPoller thread posts an update every second until
 * triggerPaused stops it. ApiClient requests fetch neighbouring recordings, save positions and
 * report ended items, and handleStreamResponse and handleRecordResponse turn JSON replies into
 * posted tasks.
 */
package br.tv.ole.core.player;

import a5.o_2;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.Keep;

import br.com.maxvibe.oletv.R;

import c3.a1_2;
import c3.b0_2;
import c3.i0_2;
import c3.i_2;
import c3.q_2;
import c3.r_2;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.video.VideoSize;

import d3.b_2;

import app.dispatch.TaskDispatcher;

import g4.f0_2;
import g4.g0_2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import l1.UiCallback;

import util.IdGenerator;

import app.program.RecordingProgram;
import n1.StreamInfo;
import n1.VodEpisode;
import n1.VodTitle;

import org.json.JSONException;
import org.json.JSONObject;

import model.Channel;

import session.AccountSession;
import app.source.ChannelSource;
import r1.DelayedTask;
import r1.PlaybackTask;
import r1.TrackMenu;

import api.ApiClient;

import t1.Logs;

public final class MediaPlayer implements b_2 {
    /**
     * Created without a Looper, so it runs on the thread that builds this object. Retries, state
     * updates and poller ticks are all posted here.
     */
    public final Handler handler = new Handler();
    public b0_2 exoPlayer;
    /**
     * Holds the running PositionPoller or null. The poller also waits on this object's monitor, so
     * a notify from triggerPaused ends its one-second wait early.
     */
    public final AtomicReference<PositionPoller> pollerRef = new AtomicReference<>();
    /**
     * The last Channel that setCurrentMedia switched away from. resumePrevious goes back to it.
     */
    public final AtomicReference<ChannelSource> resumeRef = new AtomicReference<>();
    /**
     * The item now selected. isMediaActive and refreshPlaybackState read it under its own monitor;
     * other readers use plain get().
     */
    public final AtomicReference<ChannelSource> currentItemRef = new AtomicReference<>();
    /**
     * -1 with a null label means no audio choice. setCurrentMedia resets it so that the next z()
     * sees a new index and takes a fresh label.
     */
    public int selectedTrackIndex = -1;
    public String selectedTrackLabel = null;
    public int textTrackIndex = -1;
    public String textTrackLabel = null;
    /**
     * Set by n0 from the format; getAudioLabel turns 1, 2/3, 6, 7 and 8 into a suffix and ignores
     * other counts.
     */
    public int audioChannelCount = -1;
    /**
     * "--" is the placeholder that v(1) puts back before telling the UI the quality changed.
     */
    public String qualityLabel = "--";
    public final TrackMenu trackMenu;
    public UiCallback uiCallback;
    public final i3.a_2 mediaSessionConnector;
    public final MediaSessionCompat mediaSession;
    public final o_2 dataSourceFactory;
    public PlayerView playerView;
    /**
     * Set in v(4) when an on-demand item ends. While it is set, triggerPaused saves no position
     * and refreshPlaybackState does not restart the item.
     */
    public boolean stopped = false;
    /**
     * Written by setAutoPlay. v(1) restarts automatically only while it is true.
     */
    public boolean autoPlay = true;
    public boolean playWhenReady;
    /**
     * Counted by e0 within a sliding 10-second window. Once it is above 3, v(1) delays the restart
     * by 5 seconds instead of restarting at once.
     */
    public int errorCount;
    public long lastErrorTimeMs;
    /**
     * Handed to the next onAudioTracksChanged or onSubtitlesChanged and then cleared, so only one
     * callback receives it.
     */
    public boolean notifyPending;
    /**
     * True after a switch from another item and cleared by v(2) and v(3). It lets v(1) restart the
     * new item even when playWhenReady is false.
     */
    public boolean hasPrevious;
    /**
     * Used as the delayed restart in v(1). setCurrentMedia and postStateUpdate remove it, so a
     * switch or an immediate update cancels the wait.
     */
    public final DelayedTask startRunnable = new DelayedTask(this, 0);
    /**
     * Cleared by scheduleRetry and by every early exit of handleStreamResponse. It is left alone
     * only when a rebuilt stream is posted for the current item.
     */
    public boolean urlRequestPending = false;
    /**
     * Set by J(1) and cleared by the next v(3), so it skips the poll-or-save step of that single
     * v(3).
     */
    public boolean suppressPause = false;
    public long lastSeekMs = 0L;
    /**
     * Set by v(4) and cleared by v(2) and v(3). In v(1), a finished item that is not a Channel is
     * not restarted on playWhenReady alone.
     */
    public boolean finished = false;

    public MediaPlayer(UiCallback uiCallback, PlayerView playerView) {
        this.uiCallback = uiCallback;
        this.playerView = playerView;

        // The application context is used, so the factories, selector and session built below do
        // not hold the PlayerView's own context.
        Context context = playerView.getContext().getApplicationContext();

        o_2.a_2 dataSourceBuilder = new o_2.a_2(context);
        // dataSourceFactory is later wrapped in r_2 and handed to the player builder.
        this.dataSourceFactory = new o_2(dataSourceBuilder.a, dataSourceBuilder.b, dataSourceBuilder.c,
                dataSourceBuilder.d, dataSourceBuilder.e);

        AdaptiveTrackSelection.Factory selectionFactory = new AdaptiveTrackSelection.Factory();

        y4.e_2.c_2.a_2 parametersBuilder = new y4.e_2.c_2.a_2(context);
        y4.e_2.c_2 parameters = new y4.e_2.c_2(parametersBuilder);
        y4.e_2 trackSelector = new y4.e_2(context, selectionFactory);
        // The parameters built from the context are applied once here, then merged again below.
        trackSelector.k(parameters);

        y4.e_2.c_2 currentParameters;
        // The current parameters are read under trackSelector.d_3. They are copied into a new
        // builder, merged with parameters by a(), and applied a second time with k.
        synchronized (trackSelector.d_3) {
            currentParameters = trackSelector.h;
        }

        y4.e_2.c_2.a_2 updatedBuilder = new y4.e_2.c_2.a_2(currentParameters);
        updatedBuilder.a(parameters);
        trackSelector.k(new y4.e_2.c_2(updatedBuilder));

        DefaultRenderersFactory setup = new DefaultRenderersFactory(context);
        // The library prefers extension renderers, when present, over the platform decoders.
        setup.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);

        // These names pair the numbers passed to i_2 below: 2000 as bufferForPlaybackMs, 4000 as
        // minBufferMs and bufferForPlaybackAfterRebufferMs, 60000 as maxBufferMs. A value changed
        // there must be changed here too.
        i_2.j(2000, 0, "bufferForPlaybackMs", "0");
        i_2.j(4000, 0, "bufferForPlaybackAfterRebufferMs", "0");
        i_2.j(4000, 2000, "minBufferMs", "bufferForPlaybackMs");
        i_2.j(4000, 4000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
        i_2.j(60000, 4000, "maxBufferMs", "minBufferMs");

        // The first argument, true, makes the allocator trim its memory on reset.
        DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        // The arguments run in the order minBufferMs, maxBufferMs, bufferForPlaybackMs,
        // bufferForPlaybackAfterRebufferMs, as named in the checks above.
        i_2 loadControlConfig = new i_2(allocator, 4000, 60000, 2000, 4000);

        c3.p_2.b_2 playerInternalBuilder = new c3.p_2.b_2(context, setup);

        // Each assignment is preceded by the same check on t, and t becomes true only after the
        // last one. Any further setting must go before that line.
        b5.a_2.d(!playerInternalBuilder.t);
        // q_2 is used twice: with 0 it wraps the track selector, and with 1 it wraps the i_2 load
        // settings.
        playerInternalBuilder.e = new q_2(0, trackSelector);

        b5.a_2.d(!playerInternalBuilder.t);
        playerInternalBuilder.g = new r_2(0, dataSourceFactory);

        b5.a_2.d(!playerInternalBuilder.t);
        playerInternalBuilder.f = new q_2(1, loadControlConfig);

        b5.a_2.d(!playerInternalBuilder.t);
        playerInternalBuilder.t = true;

        this.exoPlayer = new b0_2(playerInternalBuilder);
        this.mediaSession = new MediaSessionCompat(context, "MediaPlayer");
        this.mediaSessionConnector = new i3.a_2(mediaSession);

        b0_2 player = this.exoPlayer;

        b5.a_2.b(player == null || player.s == mediaSessionConnector.b);

        // The connector's listener c is removed from its previous player before it is added to the
        // new one, so it is not left on an old player.
        a1_2 oldPlayer = mediaSessionConnector.i;
        i3.a_2.b_2 listener = mediaSessionConnector.c;

        if (oldPlayer != null) {
            oldPlayer.B(listener);
        }

        mediaSessionConnector.i = player;

        if (player != null) {
            player.u(listener);
        }

        mediaSessionConnector.c();
        mediaSessionConnector.b();

        // The callback gets the application context and is set only after the player is attached.
        mediaSessionConnector.j = new l1.ActionCallback(this, 1, context);

        mediaSession.setActive(true);

        // This object, which implements b_2, is passed to exoPlayer.r.R. The overridden callbacks
        // below are how the class takes part.
        this.exoPlayer.r.R(this);

        // TrackMenu shares the player and selector. z() clears and refills it whenever the tracks
        // change.
        this.trackMenu = new TrackMenu(this.exoPlayer, trackSelector);

        // The player is set before the subtitle view is read. getSubtitleView returns null when
        // the layout has no subtitle view, and styling is then skipped.
        playerView.setPlayer(this.exoPlayer);
        SubtitleView subtitleView = playerView.getSubtitleView();

        if (subtitleView != null) {
            int padding = uiCallback.getResources().getDimensionPixelOffset(R.dimen.subtitlePadding);
            // Only bottom padding is added, taken from the subtitlePadding dimension.
            subtitleView.setPadding(0, 0, 0, padding);

            Typeface defaultBold = Typeface.DEFAULT_BOLD;

            // Yellow text with a black edge
            subtitleView.setStyle(new CaptionStyleCompat(
                    0xFFFFFF00, 0, 0, 1, 0xFF000000, defaultBold
            ));
        }
    }

    /**
     * Returns false when no item is selected. It reads under the same monitor that
     * refreshPlaybackState uses.
     */
    public final boolean isMediaActive() {
        synchronized (this.currentItemRef) {
            return this.currentItemRef.get() != null && this.currentItemRef.get().isActive();
        }
    }

    /**
     * True when the parental control does not let the current item play.
     */
    public final boolean isBlocked() {
        return !this.uiCallback.app.accountSession.canPlay(this.currentItemRef.get());
    }

    /**
     * Only on-demand items count, so seeking, play/pause toggling and the pause/resume handling in
     * O do nothing for live channels.
     */
    public final boolean isCurrentPlayable() {
        ChannelSource source = this.currentItemRef.get();
        return source != null && source.isOnDemand();
    }

    /**
     * The pending flag is cleared either way. A retry (DelayedTask 1, after 3 s) is queued only if
     * source is still the current item, so a reply for an item already left is dropped.
     */
    public final void scheduleRetry(ChannelSource source) {
        this.urlRequestPending = false;

        if (source != null && source.equals(this.currentItemRef.get())) {
            this.handler.postDelayed(new DelayedTask(this, 1), 3000L);
        }
    }

    /**
     * A null response or a JSON error retries. A non-success status reports errorCode and does not
     * retry. url and token are required, so a missing one, or an empty url, retries too. A missing
     * userAgent or position takes the optString and optLong defaults, "" and 0.
     */
    public final void handleStreamResponse(ChannelSource media, JSONObject json) {
        try {
            if (json == null) {
                scheduleRetry(media);
                return;
            }

            // A missing status or errorCode throws JSONException, so such replies go to
            // scheduleRetry rather than onStreamError.
            if (!"success".equals(json.getString("status"))) {
                int code = json.getInt("errorCode");

                UiCallback callback = this.uiCallback;
                if (callback != null) {
                    callback.onStreamError(code);
                }

                this.urlRequestPending = false;
                return;
            }

            JSONObject data = json.getJSONObject("data");

            String url = data.getString("url");
            String ua = data.optString("userAgent");
            String token = data.getString("token");
            long position = data.optLong("position");

            StreamInfo rebuilt = null;

            if (url != null && url.length() > 0) {
                rebuilt = new StreamInfo(media, url, ua, token, position);
            } else {
                scheduleRetry(media);
                return;
            }

            // The rebuilt stream is posted only if its source is still current. Otherwise the flag
            // is cleared and nothing is retried.
            ChannelSource current = this.currentItemRef.get();

            if (rebuilt.source.equals(current)) {
                this.handler.post(new app.tasks.Task(this, 10, rebuilt));
            } else {
                this.urlRequestPending = false;
            }

        } catch (JSONException e) {
            scheduleRetry(media);
        }
    }

    /**
     * source must be a RecordingProgram, since its channel is copied into the new program. A null
     * reply or a status other than "success" posts PlaybackTask 1. Success builds a
     * RecordingProgram from the "record" object and posts it as Task 9.
     */
    public final void handleRecordResponse(ChannelSource source, JSONObject json) {
        Handler h = this.handler;
        boolean ok = false;

        try {
            if (json != null && "success".equals(json.getString("status"))) {
                ok = true;
            }

            if (ok) {
                JSONObject record = json.getJSONObject("record");

                RecordingProgram rec = new RecordingProgram(
                        ((RecordingProgram) source).channel,
                        record.getString("id"),
                        record.getLong("start"),
                        record.getLong("end"),
                        record.getString("title"),
                        record.getString("titleComplement"),
                        record.getString("rating"),
                        record.getString("iconUrl")
                );

                h.post(new app.tasks.Task(this, 9, rec));
            } else {
                h.post(new PlaybackTask(this, 1));
            }

        } catch (JSONException e) {}
    }

    /**
     * The pending delayed restart is removed before anything else, even when media is null or no
     * UiCallback is set. A call with null therefore only cancels that restart.
     */
    public final synchronized void setCurrentMedia(ChannelSource media) {
        this.handler.removeCallbacks(this.startRunnable);

        if (media == null || this.uiCallback == null) {
            return;
        }

        ChannelSource old = this.currentItemRef.get();

        if (!media.equals(old)) {
            if (old != null && old.isOnDemand()) {
                // Only an on-demand previous item is sent r0(false); a live channel being left is
                // not.
                this.exoPlayer.r0(false);
            }
            // stopped belongs to the item that played to its end, not to the new one. It is cleared
            // only here, after the old item's pause above, which must still see it.
            this.stopped = false;

            // The error window is reset so that the old item's errors cannot push the new item
            // onto the 5-second delayed restart in v(1).
            this.lastErrorTimeMs = 0L;
            this.errorCount = 0;

            this.hasPrevious = old != null;

            // Only Channels are kept for resumePrevious. Leaving a recording or title does not
            // replace the remembered channel.
            if (old instanceof Channel) {
                this.resumeRef.set(old);
            }

            if (old instanceof Channel) {
                this.uiCallback.app.channelLoader.addToRecentAsync((Channel) old);
            }

            // The connector's k is set to 0 for a Channel and 590 for any other item. c() runs
            // only when k actually changes, so switching channel to channel does not call it.
            if (media instanceof Channel) {
                Channel ch2 = (Channel) media;
                ch2.lastPlayedAt = System.currentTimeMillis();

                i3.a_2 sc = this.mediaSessionConnector;
                if (sc.k != 0L) {
                    sc.k = 0L;
                    sc.c();
                }
            } else {
                i3.a_2 sc = this.mediaSessionConnector;
                if (sc.k != 590L) {
                    sc.k = 590L;
                    sc.c();
                }
            }

            // Track choices are cleared for the new item. If z() then picks audio 0, the index
            // differs from -1, so its label is taken.
            this.selectedTrackIndex = -1;
            this.selectedTrackLabel = null;
            this.textTrackIndex = -1;
            this.textTrackLabel = null;

            // The item is stored only after the checks on old above, and before onMediaChanged and
            // the posted update, which read it.
            this.currentItemRef.set(media);

            UiCallback callback = this.uiCallback;
            if (callback != null) {
                callback.onMediaChanged(old, media);
            }

            AccountSession session = this.uiCallback.app.accountSession;

            // A Channel is used as is and a RecordingProgram gives its channel. Any other item
            // leaves the session's unlocked and lastChannel untouched.
            Channel channel = null;

            if (media instanceof Channel) {
                channel = (Channel) media;
            } else if (media instanceof RecordingProgram) {
                channel = ((RecordingProgram) media).channel;
            }

            // unlocked can only be kept here, never set. It stays true while each new
            // channel and the one before are both restricted; any other change clears it. Moving
            // between programs of the same channel leaves it as it is.
            if (channel != null && !channel.equals(session.lastChannel)) {
                boolean same;

                if (!session.unlocked) {
                    same = false;
                } else {
                    Channel prev = session.lastChannel;

                    same =
                            prev != null &&
                                    prev.isRestricted() &&
                                    channel.isRestricted();
                }

                session.unlocked = same;
                session.lastChannel = channel;
            }

            postStateUpdate();
            return;
        }

        // When the same item is chosen again, an update is posted only if it is not playing. A
        // stalled or ended item restarts; a playing one keeps going.
        if (!isPlaying()) {
            postStateUpdate();
        }
    }

    /**
     * The delayed restart is dropped so that only this immediate PlaybackTask 0 runs.
     */
    public final synchronized void postStateUpdate() {
        this.handler.removeCallbacks(this.startRunnable);
        this.handler.post(new PlaybackTask(this, 0));
    }

    public final void playNext() {
        if (this.uiCallback != null) {
            ChannelSource current = this.currentItemRef.get();

            if (current instanceof Channel) {
                // A channel's next link goes straight to setCurrentMedia. A null link only cancels
                // the pending restart there.
                ChannelSource next = ((Channel) current).next;
                setCurrentMedia(next);
            } else if (current instanceof RecordingProgram) {

                ApiClient api = this.uiCallback.app.apiClient;

                ApiClient.Request req =
                        api.newRequest(IdGenerator.get(32));

                RecordingProgram rec = (RecordingProgram) current;

                // putInt and putLong take the value first and the key second, while putString
                // takes the key first. The NextCallback receives the item that was current when
                // the request was sent.
                req.putInt(rec.channel.id, "channelId");
                req.putLong(rec.start, "start");
                req.putString("target", "next");

                req.send(new r1.NextCallback(this, current, 0));
            } else if (current instanceof VodEpisode) {
                // For an episode, setCurrentMedia(null) returns after removing the delayed
                // restart, so nothing else changes.
                setCurrentMedia(null);
            }
        }
    }

    public final void playPrevious() {
        if (this.uiCallback != null) {
            ChannelSource current = this.currentItemRef.get();

            if (current instanceof Channel) {
                // Mirrors playNext with the previous link and the "previous" target.
                ChannelSource prev = ((Channel) current).previous;
                setCurrentMedia(prev);
            } else if (current instanceof RecordingProgram) {

                ApiClient api = this.uiCallback.app.apiClient;

                ApiClient.Request req =
                        api.newRequest(IdGenerator.get(32));

                RecordingProgram rec = (RecordingProgram) current;

                req.putInt(rec.channel.id, "channelId");
                req.putLong(rec.start, "start");
                req.putString("target", "previous");

                req.send(new r1.PreviousCallback(this, current, 0));
            } else if (current instanceof VodEpisode) {
                setCurrentMedia(null);
            }
        }
    }

    @Override
    public final void O(boolean playWhenReady) {
        // The value is stored for every item, since v(1) and v(3) read it. The poller is started
        // or stopped only for on-demand items.
        this.playWhenReady = playWhenReady;

        if (isCurrentPlayable()) {
            if (playWhenReady) {
                startPolling();
            } else {
                triggerPaused();
            }
        }
    }

    @Keep
    private void triggerPaused() {
        // The poller is stopped first: running is cleared, notify ends its wait at once, and the
        // reference is nulled so startPolling will create a new thread.
        synchronized (this.pollerRef) {
            if (this.pollerRef.get() != null) {
                this.pollerRef.get().running = false;
                this.pollerRef.notify();
                this.pollerRef.set(null);
            }
        }

        // Without a UiCallback, the poller is still stopped but no position is saved and onPaused
        // is not sent.
        if (this.uiCallback == null) {
            return;
        }

        ChannelSource current = this.currentItemRef.get();

        if (current instanceof RecordingProgram) {

            RecordingProgram rp = (RecordingProgram) current;

            long pos = this.exoPlayer.V();
            boolean update = false;

            // Saved only when positive and changed. A zero reading never overwrites a saved
            // position, and an unchanged one sends no request. An item that played to its end
            // (stopped) had its position removed, and its end is not saved in its place.
            if (pos > 0L && !this.stopped) {
                if (pos != rp.position) {
                    rp.position = pos;
                    update = true;
                }
            }

            // The request carries recordingId and the new position. No reply callback is given.
            if (update) {
                ApiClient api = this.uiCallback.app.apiClient;

                ApiClient.Request req =
                        api.newRequest(IdGenerator.get(34));

                req.putString("recordingId", rp.recordingId);
                req.putLong(rp.position, "position");
                req.send(null);
            }

        } else if (current instanceof VodTitle) {

            VodTitle vod = (VodTitle) current;

            this.exoPlayer.V();
            vod.getClass();

        } else if (current instanceof VodEpisode) {

            ((VodEpisode) current).getClass();

            this.exoPlayer.V();
            throw null;
        }

        // Reached for any item except an episode, including live channels and items with no branch
        // above.
        this.uiCallback.onPaused();
    }

    public final void seekBackOneMinute() {
        if (isCurrentPlayable()) {
            long cur = this.exoPlayer.V();
            // The position is floored to a whole minute and then one minute is subtracted. From
            // 125000 this gives 60000, a 65-second jump. From 30000 it gives -60000, which
            // seekToPosition clamps to 0.
            long newPos = (cur / 60000L) * 60000L - 60000L;
            seekToPosition(newPos);
        }
    }

    public final void seekForwardOneMinute() {
        if (isCurrentPlayable()) {
            long cur = this.exoPlayer.V();
            // From 125000 this gives 180000, a 55-second jump to the next minute mark.
            // seekToPosition clamps it to getDuration().
            long newPos = (cur / 60000L) * 60000L + 60000L;
            seekToPosition(newPos);
        }
    }

    public final void seekToPosition(long pos) {
        // The target is clamped to between 0 and getDuration(). It is passed to l together with
        // D().
        long clamped = Math.min(Math.max(pos, 0L), this.exoPlayer.getDuration());

        this.exoPlayer.l(this.exoPlayer.D(), clamped);
    }

    /**
     * The label is taken only when the index changes, so the same index with a new label keeps the
     * old label. onSubtitlesChanged is sent in both cases, then notifyPending is cleared.
     */
    public final void updateTextTrack(int index, String label) {
        if (this.textTrackIndex != index) {
            this.textTrackIndex = index;
            this.textTrackLabel = label;
        }

        if (this.uiCallback != null) {
            this.uiCallback.onSubtitlesChanged(this.notifyPending);
        }

        this.notifyPending = false;
    }

    public final void setAutoPlay(boolean autoPlay) {
        // autoPlay is stored in any case. The player is touched only when b() returns 3 or 2 and a
        // UiCallback exists.
        this.autoPlay = autoPlay;

        if (this.uiCallback != null &&
                (this.exoPlayer.b() == 3 || this.exoPlayer.b() == 2)) {

            this.exoPlayer.r0(autoPlay);
            this.exoPlayer.t0(true);

            // Turning autoPlay off while a Channel is current adds that channel to the recent
            // list.
            if (!autoPlay) {
                ChannelSource cur = this.currentItemRef.get();
                if (cur instanceof Channel) {
                    this.uiCallback.app.channelLoader.addToRecentAsync((Channel) cur);
                }
            }
        }
    }

    public final void togglePlayPause() {
        if (isCurrentPlayable()) {

            // When b() returns 3 or 2, r0 gets the negation of n(). When it returns 1, a fresh
            // state update is posted. Any other value, such as 4, does nothing.
            int state = this.exoPlayer.b();

            if (state == 3 || state == 2) {
                this.exoPlayer.r0(!this.exoPlayer.n());
            } else if (state == 1) {
                postStateUpdate();
            }
        }
    }

    public final void startPolling() {
        if (this.uiCallback != null) {

            // A new thread is made only if none exists or the old one has cleared running, so
            // repeated calls do not stack pollers. onResumed is sent on every call.
            synchronized (this.pollerRef) {
                if (this.pollerRef.get() == null ||
                        !this.pollerRef.get().running) {

                    this.pollerRef.set(new PositionPoller(this));
                    this.pollerRef.get().start();
                }
            }

            this.uiCallback.onResumed();
        }
    }

    @Override
    public final void c(VideoSize vs) {
        // Height alone picks the label. 480 gives "SD 480p", 720 gives "HD 720p", only exactly
        // 1080 gives "Full HD 1080p", and 1081 and above give "Ultra HD". A height of 0 gives "SD
        // 0p".
        int height = vs.height;

        if (height < 720) {
            this.qualityLabel = "SD " + height + "p";
        } else if (height < 1080) {
            this.qualityLabel = "HD " + height + "p";
        } else if (height == 1080) {
            this.qualityLabel = "Full HD " + height + "p";
        } else {
            this.qualityLabel = "Ultra HD " + height + "p";
        }

        if (this.uiCallback != null) {
            this.uiCallback.onQualityChanged();
        }
    }

    public final void refreshPlaybackState() {
        synchronized (this.currentItemRef) {

            if (this.uiCallback != null &&
                    this.currentItemRef.get() != null) {

                AccountSession session = this.uiCallback.app.accountSession;
                ChannelSource cur = this.currentItemRef.get();

                // When the item may play, an update is posted only if it is not playing, not
                // stalled and not stopped. A paused on-demand item counts as stalled, not playing,
                // so it is left paused.
                if (session.canPlay(cur)) {
                    if (!isPlaying() && !isStalled() && !this.stopped) {
                        postStateUpdate();
                    }
                } else if (isPlaying()) {
                    setAutoPlay(false);

                    if (this.uiCallback != null) {
                        this.uiCallback.onAccessDenied();
                    }
                }
            }
        }
    }

    @Override
    public final void e0(PlaybackException err) {
        // Errors more than 10 seconds apart start a new count
        if (this.lastErrorTimeMs + 10000L < System.currentTimeMillis()) {
            this.errorCount = 0;
        }

        this.errorCount++;
        this.lastErrorTimeMs = System.currentTimeMillis();
    }

    public final String getAudioLabel() {
        // Requires a UiCallback when no audio options exist, since translate is then called on it
        // directly.
        if (this.trackMenu.audioOptionCount > 0) {

            String label = translateLabel(this.selectedTrackLabel);

            // A null selected label becomes the translated "disabled" and gets no suffix. "por"
            // with 6 channels becomes the translated word followed by " (5.1)". Counts 2 and 3
            // both give Stereo; 4, 5 and other counts add nothing.
            if (this.selectedTrackLabel != null) {

                int ch = this.audioChannelCount;

                switch (ch) {
                    case 1:
                        label = o.Labels.append(label, " (Mono)");
                        break;
                    case 2:
                    case 3:
                        label = o.Labels.append(label, " (Stereo)");
                        break;
                    case 6:
                        label = o.Labels.append(label, " (5.1)");
                        break;
                    case 7:
                        label = o.Labels.append(label, " (6.1)");
                        break;
                    case 8:
                        label = o.Labels.append(label, " (7.1)");
                        break;
                }
            }

            return label;
        } else {
            return this.uiCallback.translate("unavailable");
        }
    }

    @Override
    public final void n0(i0_2 fmt) {
        // fmt.B is stored as is and read later by getAudioLabel. The audio callback is sent, then
        // notifyPending is cleared.
        int channels = fmt.B;

        this.audioChannelCount = channels;

        if (this.uiCallback != null) {
            this.uiCallback.onAudioTracksChanged(this.notifyPending);
        }

        this.notifyPending = false;
    }

    public final String formatPosition() {
        // The time is 0 when b() returns 1. Otherwise it is whole seconds of V(): 3725000 gives
        // 01:02:05. Hours are not wrapped, so 100 hours shows as 100:00:00.
        long sec = (this.exoPlayer.b() == 1) ? 0L :
                (this.exoPlayer.V() / 1000L);

        int h = (int) (sec / 3600L);
        int m = (int) ((sec % 3600L) / 60L);
        int s = (int) (sec % 60L);

        return String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
    }

    @Override
    public final void q0() {
        ChannelSource current = this.currentItemRef.get();
        // The item is read when the callback fires and posted with TaskDispatcher 5. A later
        // switch does not change what is posted.
        this.handler.post(new TaskDispatcher(this, 5, current));
    }

    public final String formatDuration() {
        long ms = this.exoPlayer.getDuration();

        // A duration of zero or less, or b() returning 1, shows 00:00:00.
        long sec =
                (ms > 0L && this.exoPlayer.b() != 1) ?
                        (ms / 1000L) :
                        0L;

        int h = (int) (sec / 3600L);
        int m = (int) ((sec % 3600L) / 60L);
        int s = (int) (sec % 60L);

        return String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
    }

    public final float getProgress() {
        float pos = (float) this.exoPlayer.V();
        float dur = (float) this.exoPlayer.getDuration();

        // 0 is returned when either value is not positive or when b() returns 1. Otherwise the
        // result is V() divided by getDuration().
        if (pos > 0.0f && dur > 0.0f && this.exoPlayer.b() != 1) {
            return pos / dur;
        } else {
            return 0.0f;
        }
    }

    public final String translateLabel(String raw) {
        if (this.uiCallback == null) {
            return "";
        }

        if (raw == null) {
            return this.uiCallback.translate("disabled");
        }

        // Only the first word is translated
        int idx = raw.indexOf(32);

        // idx > 0 means a string with no match, or one that starts with the searched character,
        // uses the whole string as the key.
        String key = (idx > 0) ? raw.substring(0, idx) : raw;

        // replace swaps every occurrence of the key in raw, not just the first word, so a key
        // repeated later in the label is also translated.
        return raw.replace(key, this.uiCallback.translate(key));
    }

    @Override
    public final void v(int state) {

        AtomicReference<ChannelSource> cur = this.currentItemRef;

        switch (state) {

            case 1:
                this.qualityLabel = "--";
                if (this.uiCallback != null) {
                    this.uiCallback.onQualityChanged();
                }

                // A restart happens only while autoPlay is on, and after a switch (hasPrevious) or
                // when playWhenReady is set and the item has not finished or is a Channel. An
                // ended recording therefore stays ended, while a channel keeps retrying.
                if (this.autoPlay &&
                        (this.hasPrevious ||
                                (this.playWhenReady &&
                                        (!this.finished || cur.get() instanceof Channel)))) {

                    if (this.uiCallback != null) {
                        this.uiCallback.showLoading(true);
                    }

                    // After more than 3 errors within the window, startRunnable waits 5 s. A
                    // switch or postStateUpdate in the meantime removes it.
                    if (this.errorCount > 3) {
                        this.handler.postDelayed(this.startRunnable, 5000L);
                    } else {
                        postStateUpdate();
                    }
                }

                break;

            case 2:
                this.exoPlayer.V();

                if (this.uiCallback != null) {
                    this.uiCallback.showLoading(true);
                }

                // Leaving state 1 through 2 or 3 ends the one-time restart allowance from a switch
                // and the finished mark.
                this.hasPrevious = false;
                this.finished = false;
                break;

            case 3:
                if (this.uiCallback != null) {
                    this.uiCallback.showLoading(false);
                }

                // Only recordings are handled here, unlike O, which covers every on-demand item. A
                // J(1) just before skips this step once.
                if (cur.get() instanceof RecordingProgram && !this.suppressPause) {
                    if (this.playWhenReady) {
                        startPolling();
                    } else {
                        triggerPaused();
                    }
                }

                // Cleared whatever the item is, so suppressPause affects only the first v(3) after
                // J(1).
                this.suppressPause = false;
                this.hasPrevious = false;
                this.finished = false;
                break;

            case 4:
                this.finished = true;

                if (this.uiCallback != null) {

                    ChannelSource c = cur.get();

                    // stopped is set before stop() and the callbacks, so a later triggerPaused
                    // will not save the end position over the one removed below.
                    if (c.isOnDemand()) {
                        this.stopped = true;
                        this.exoPlayer.stop();
                        this.uiCallback.onPlaybackEnded();

                        if (c instanceof RecordingProgram) {
                            ApiClient api = this.uiCallback.app.apiClient;

                            ApiClient.Request req =
                                    api.newRequest(IdGenerator.get(35));

                            RecordingProgram r = (RecordingProgram) c;

                            // The recording's saved position is removed on the server by its
                            // recordingId, with no reply callback.
                            req.putString("recordingId", r.recordingId);
                            req.send(null);
                        } else if (c instanceof VodTitle) {

                            ApiClient api = this.uiCallback.app.apiClient;
                            byte[] data = IdGenerator.table;

                            ApiClient.Request req =
                                    api.newRequest("vod_remove_watching");

                            VodTitle vod = (VodTitle) c;

                            // The title's watching entry is removed on the server by vodTitleId.
                            req.putInt(vod.id, "vodTitleId");
                            req.send(null);

                        } else if (c instanceof VodEpisode) {
                            VodEpisode episode = (VodEpisode) c;

                            ApiClient api = this.uiCallback.app.apiClient;
                            byte[] data = IdGenerator.table;

                            api.newRequest("vod_remove_watching");
                            throw null;
                        }
                    }

                    // Checked for every item, live or on-demand, after the end handling above.
                    if (c.playsNextOnEnd()) {
                        playNext();
                    }
                }

                break;
        }
    }

    public final void resumePrevious() {
        // Switching between channels A and B and then calling this goes back to A. The switch away
        // from B stores B in resumeRef, so a second call returns to B.
        synchronized (this.resumeRef) {
            if (this.resumeRef.get() != null) {
                setCurrentMedia(this.resumeRef.get());
            }
        }
    }

    public final boolean isStalled() {
        // A recording counts as stalled when b() returns 1. Any item counts as stalled when b()
        // returns 3 or 2 and n() is false.
        boolean rec = this.currentItemRef.get() instanceof RecordingProgram;

        if (rec && this.exoPlayer.b() == 1) {
            return true;
        }

        boolean stop =
                this.exoPlayer.b() == 3 ||
                        this.exoPlayer.b() == 2;

        return stop && !this.exoPlayer.n();
    }

    public final boolean isPlaying() {
        // b() returning 1 or 4, or a stall, means not playing. A paused on-demand item is
        // therefore not playing.
        return this.exoPlayer.b() != 1 &&
                this.exoPlayer.b() != 4 &&
                !isStalled();
    }

    @Override
    public final void y0(
            b_2.a_2 et,
            int seconds,
            long bitrate,
            long other
    ) {
        // Only the last two arguments are logged, each with its own unit string.
        Logs.log(bitrate, "B");
        Logs.log(other, "bit/s");
    }

    @Override
    public final void z(Tracks info) {
        if (this.uiCallback == null) {
            return;
        }

        ChannelSource cur = this.currentItemRef.get();

        // With no item or no track groups, the else branch clears the audio choice and turns
        // subtitles off.
        if (cur != null && info.getGroups().size() > 0) {

            // originalAudio chooses which regex picks the default audio. subtitleActive decides
            // whether the first text option is on by default.
            boolean orig = this.uiCallback.app.preferenceStore.getBoolean("Setup", "originalAudio", false);
            boolean subs = this.uiCallback.app.preferenceStore.getBoolean("Setup", "subtitleActive", false);

            int videoQuality = this.uiCallback.getVideoQuality();

            TrackMenu tm = this.trackMenu;

            // matches() must cover the whole language string, so "EN" and "eng" match but "en-US"
            // and "English" do not.
            String langRegex = orig ? "(?i)eng|en" : "(?i)por|pt|dub";

            // The group lists and option counts are emptied on every call. If trackSelector.c is
            // null they stay empty and the earlier selections are kept.
            tm.audioGroups = new ArrayList<>();
            tm.textGroups = new ArrayList<>();
            tm.videoGroups = new ArrayList<>();

            tm.audioOptionCount = 0;
            tm.textOptionCount = 0;

            y4.h_2.a_2 mti = tm.trackSelector.c;

            if (mti != null) {

                LinkedHashMap videoCount = tm.videoLabelCounts;
                videoCount.clear();

                LinkedHashMap audioCount = tm.audioLabelCounts;
                audioCount.clear();

                LinkedHashMap textCount = tm.textLabelCounts;
                textCount.clear();

                // One pass per renderer. z0() is called before g[r].v() is read to get the track
                // type.
                for (int r = 0; r < mti.a; r++) {

                    b0_2 menuPlayer = (b0_2) tm.player;
                    menuPlayer.z0();
                    int trackType = menuPlayer.g[r].v();

                    g0_2 groups = mti.c[r];

                    TrackMenu.GroupItem gi =
                            tm.new GroupItem(r, groups);

                    for (int gIdx = 0; gIdx < groups.d; gIdx++) {

                        f0_2 track = groups.a(gIdx);

                        TrackMenu.FormatItem fi =
                                tm.new FormatItem(gIdx, track.d);

                        for (int fidx = 0; fidx < track.d; fidx++) {

                            i0_2 fmt = track.g[fidx];

                            String mime = fmt.o;

                            // cea-608 formats add no option at all. cea-708 and x-mp4-cea-608 are
                            // labelled "CC", and other formats use fmt.f, with null becoming "".
                            if (!"application/cea-608".equals(mime)) {

                                String label =
                                        ("application/cea-708".equals(mime) ||
                                                "application/x-mp4-cea-608".equals(mime))
                                                ? "CC"
                                                : fmt.f;

                                String normalized =
                                        (label == null) ? "" : label.trim();

                                int qual = fmt.k;

                                // Equal labels are numbered in order of appearance
                                if (trackType == C.TRACK_TYPE_VIDEO) {

                                    Integer existing = (Integer) videoCount.get(normalized);

                                    int c = (existing != null)
                                            ? (existing + 1)
                                            : 1;

                                    videoCount.put(normalized, c);

                                    TrackMenu.FormatItem.addOption(fi, fidx, normalized, qual, c);

                                } else if (trackType == C.TRACK_TYPE_AUDIO) {

                                    Integer existing = (Integer) audioCount.get(normalized);

                                    int c = (existing != null)
                                            ? (existing + 1)
                                            : 1;

                                    audioCount.put(normalized, c);

                                    TrackMenu.FormatItem.addOption(fi, fidx, normalized, qual, c);

                                } else if (trackType == C.TRACK_TYPE_TEXT) {

                                    Integer existing = (Integer) textCount.get(normalized);

                                    int c = (existing != null)
                                            ? (existing + 1)
                                            : 1;

                                    textCount.put(normalized, c);

                                    TrackMenu.FormatItem.addOption(fi, fidx, normalized, qual, c);
                                }
                            }
                        }

                        // Formats without options are dropped. Groups without options are dropped
                        // below, as are track types other than audio, video and text.
                        if (fi.options.size() > 0) {
                            gi.optionCount += fi.options.size();
                            gi.formats.add(fi);
                        }
                    }

                    if (gi.optionCount > 0) {

                        if (trackType == C.TRACK_TYPE_AUDIO) {
                            tm.audioGroups.add(gi);
                        } else if (trackType == C.TRACK_TYPE_VIDEO) {
                            tm.videoGroups.add(gi);
                        } else if (trackType == C.TRACK_TYPE_TEXT) {
                            tm.textGroups.add(gi);
                        }
                    }
                }

                // Audio options are numbered 0, 1, 2… across all groups in order. matched is the
                // first option whose language fits langRegex.
                int matched = -1;

                for (TrackMenu.GroupItem g : tm.audioGroups) {

                    for (TrackMenu.FormatItem fmt : g.formats) {

                        for (TrackMenu.OptionItem opt : fmt.options) {

                            opt.index = tm.audioOptionCount;

                            if (matched == -1 &&
                                    opt.language != null &&
                                    opt.language.matches(langRegex)) {

                                matched = opt.index;
                            }

                            tm.audioOptionCount++;
                        }
                    }
                }

                // Text options get their own flat numbering starting at 0.
                for (TrackMenu.GroupItem g : tm.textGroups) {

                    for (TrackMenu.FormatItem fmt : g.formats) {

                        for (TrackMenu.OptionItem opt : fmt.options) {

                            opt.index = tm.textOptionCount;
                            tm.textOptionCount++;
                        }
                    }
                }

                // Default selections are only chosen when the item changes
                if (!cur.equals(tm.lastSource)) {

                    tm.lastSource = cur;

                    // With no language match, the first audio option, 0, is chosen. Text starts at
                    // 0 only when subtitleActive is set and at least one text option exists;
                    // otherwise it is -1.
                    if (matched < 0) {
                        tm.selectedAudio = 0;
                    } else if (matched >= tm.audioOptionCount) {
                        tm.selectedAudio = tm.audioOptionCount - 1;
                    } else {
                        tm.selectedAudio = matched;
                    }

                    tm.selectedText =
                            (!subs || tm.textOptionCount <= 0)
                                    ? -1
                                    : 0;
                }

                // The same flat index is passed to every audio and text group. Video groups are
                // given the quality from getVideoQuality().
                for (TrackMenu.GroupItem g : tm.audioGroups) {
                    TrackMenu.GroupItem.select(g, tm.selectedAudio);
                }

                for (TrackMenu.GroupItem g : tm.textGroups) {
                    TrackMenu.GroupItem.select(g, tm.selectedText);
                }

                for (TrackMenu.GroupItem g : tm.videoGroups) {
                    TrackMenu.GroupItem.selectQuality(g, videoQuality);
                }
            }

            int selected = tm.selectedAudio;
            String label = tm.selectedAudioLabel();

            // The label is taken only when the index changes, as in updateTextTrack.
            if (this.selectedTrackIndex != selected) {
                this.selectedTrackIndex = selected;
                this.selectedTrackLabel = label;
            }

            // notifyPending goes to the audio callback and is cleared first, so the
            // onSubtitlesChanged sent through updateTextTrack below receives false.
            if (this.uiCallback != null) {
                this.uiCallback.onAudioTracksChanged(this.notifyPending);
            }

            this.notifyPending = false;

            // The text selection goes through updateTextTrack, which sends onSubtitlesChanged.
            updateTextTrack(tm.selectedText, tm.selectedTextLabel());

        } else {

            // Audio is reset only if something was chosen. The text track is also set to -1, and
            // its label is cleared only when its index actually changes.
            if (this.selectedTrackIndex != -1) {
                this.selectedTrackIndex = -1;
                this.selectedTrackLabel = null;
            }

            if (this.uiCallback != null) {
                this.uiCallback.onAudioTracksChanged(this.notifyPending);
            }

            this.notifyPending = false;

            updateTextTrack(-1, null);
        }
    }

    /**
     * The overrides from here on have empty bodies, except J and getCurrentMedia, which is not an
     * override.
     */
    @Override
    public final void A() {}

    @Override
    public final void A0() {}

    @Override
    public final void B0(LoadEventInfo loadEventInfo) {}

    @Override
    public final void C0() {}

    @Override
    public final void D0() {}

    @Override
    public final void E() {}

    @Override
    public final void E0() {}

    @Override
    public final void F() {}

    @Override
    public final void F0() {}

    @Override
    public final void G() {}

    @Override
    public final void G0() {}

    @Override
    public final void H() {}

    @Override
    public final void H0() {}

    @Override
    public final void I(i0_2 format) {}

    @Override
    public final void J(int mode) { if (mode == 1) this.suppressPause = true; }

    @Override
    public final void K() {}

    @Override
    public final void L() {}

    @Override
    public final void M() {}

    @Override
    public final void N(MediaMetadata metadata) {}

    @Override
    public final void P() {}

    @Override
    public final void Q() {}

    @Override
    public final void R() {}

    @Override
    public final void S() {}

    @Override
    public final void T() {}

    @Override
    public final void U() {}

    @Override
    public final void V() {}

    @Override
    public final void W() {}

    @Override
    public final void X() {}

    @Override
    public final void Y() {}

    @Override
    public final void Z() {}

    @Override
    public final void a() {}

    @Override
    public final void a0(a1_2 state, b_2.b_3 summary) {}

    @Override
    public final void b(Exception e) {}

    @Override
    public final void b0() {}

    @Override
    public final void c0() {}

    @Override
    public final void d(DecoderCounters counters) {}

    @Override
    public final void d0(
            LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData,
            IOException exception
    ) {}

    @Override
    public final void f(DecoderCounters counters) {}

    @Override
    public final void f0(Exception e) {}

    @Override
    public final void g() {}

    @Override
    public final void g0() {}

    @Override
    public final void h(Exception e) {}

    @Override
    public final void h0() {}

    @Override
    public final void i(DecoderCounters counters) {}

    @Override
    public final void i0(LoadEventInfo loadEventInfo) {}

    @Override
    public final void j(Exception e) {}

    @Override
    public final void j0() {}

    @Override
    public final void k(DecoderCounters counters) {}

    @Override
    public final void k0() {}

    @Override
    public final void l0() {}

    @Override
    public final void m0() {}

    @Override
    public final void n() {}

    public final ChannelSource getCurrentMedia() {
        return this.currentItemRef.get();
    }

    @Override
    public final void o0() {}

    @Override
    public final void p0(b_2.a_2 eventTime, MediaLoadData mediaLoadData) {}

    @Override
    public final void q() {}

    @Override
    public final void r() {}

    @Override
    public final void r0() {}

    @Override
    public final void s0() {}

    @Override
    public final void t0() {}

    @Override
    public final void u0() {}

    @Override
    public final void v0() {}

    @Override
    public final void w0() {}

    @Override
    public final void x0() {}

    @Override
    public final void z0() {}

    // Posts a position update every second until stopped or the player is collected
    public static final class PositionPoller extends Thread {
        /**
         * A weak reference keeps the thread from holding the player. Once the player is collected,
         * run returns.
         */
        public final WeakReference<MediaPlayer> playerRef;
        /**
         * Cleared by triggerPaused while it holds the pollerRef monitor. The loop checks it after
         * each wait.
         */
        public boolean running = true;

        public PositionPoller(MediaPlayer mediaPlayer) {
            this.playerRef = new WeakReference<>(mediaPlayer);
        }

        @Override
        public final void run() {
            while (this.running) {
                // The strong reference lasts for one pass of the loop only.
                MediaPlayer player = this.playerRef.get();

                if (player == null) {
                    return;
                }

                ChannelSource cur = player.currentItemRef.get();

                // Task 8 is posted on every pass, even when no item is current.
                player.handler.post(new app.tasks.Task(player, 8, cur));

                synchronized (player.pollerRef) {
                    try {
                        // Waits up to one second on the monitor that triggerPaused notifies, so a
                        // pause ends the wait at once. An interrupt only starts the next pass.
                        player.pollerRef.wait(1000L);
                    } catch (InterruptedException e) {}
                }
            }
        }
    }
}
