package session;

import app.core.AppContext;
import app.program.RecordingProgram;
import app.source.ChannelSource;
import model.Channel;

/**
 * The account's session on this device: its device id, and the parental control state. unlocked
 * is set by an accepted PIN and stays set while the player moves from one restricted channel to
 * another; lastChannel is the channel that was played last.
 */
public final class AccountSession {
    public final AppContext app;
    public volatile String deviceId;
    public long failedAttempts;
    public long lastFailureTime;
    public volatile boolean unlocked;
    public Channel lastChannel;

    public AccountSession(AppContext app) {
        this.app = app;
    }

    public final String getDeviceId() {
        return this.deviceId;
    }

    public final boolean canPlay(ChannelSource source) {
        Channel channel = null;
        if (source instanceof Channel) {
            channel = (Channel) source;
        } else if (source instanceof RecordingProgram) {
            channel = ((RecordingProgram) source).channel;
        }
        return channel == null || !channel.isRestricted() || this.unlocked;
    }

    public final void clear() {
        this.deviceId = null;
        this.failedAttempts = 0L;
        this.lastFailureTime = 0L;
        this.unlocked = false;
        this.lastChannel = null;
    }
}
