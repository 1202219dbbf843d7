/*
 * Fragment base for a player screen. A MediaPlayer calls these methods to report stream errors,
 * media changes, pause and resume, subtitle, audio and quality changes, and playback progress. It
 * also asks the screen for label translations and the chosen video quality.
 */
package l1;

import androidx.fragment.app.Fragment;

import app.core.AppContext;
import app.source.ChannelSource;

/**
 * The screen a MediaPlayer reports to. app holds the services the player uses.
 */
public abstract class UiCallback extends Fragment {
    public AppContext app;

    public abstract void onStreamError(int code);

    public abstract void onMediaChanged(ChannelSource old, ChannelSource now);

    public abstract void onPaused();

    public abstract void onResumed();

    public abstract void onSubtitlesChanged(boolean visible);

    public abstract void onQualityChanged();

    public abstract void onAccessDenied();

    public abstract String translate(String label);

    public abstract void onAudioTracksChanged(boolean showMessage);

    public abstract void showLoading(boolean loading);

    public abstract void onPlaybackEnded();

    public abstract int getVideoQuality();

    /**
     * position and duration arrive already formatted as text, beside the numeric progress.
     */
    public abstract void updateProgress(float progress, String position, String duration);
}
