package home;

import android.widget.ProgressBar;

import br.com.maxvibe.oletv.R;
import br.tv.ole.oletv.MainActivity;

/**
 * Shows how far the channel list has loaded on the loading screen, progress of max; nothing when
 * that screen is gone.
 */
public final class SeekTask implements Runnable {
    public final MainActivity activity;
    public final int max;
    public final int progress;

    public SeekTask(MainActivity activity, int max, int progress) {
        this.activity = activity;
        this.max = max;
        this.progress = progress;
    }

    @Override
    public final void run() {
        ProgressBar bar = (ProgressBar) this.activity.videoFragmentContainer.findViewById(R.id.loadingProgress);
        if (bar != null) {
            bar.setMax(this.max);
            bar.setProgress(this.progress);
        }
    }
}
