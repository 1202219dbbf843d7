package home;

import android.view.View;
import android.widget.TextView;

import br.com.maxvibe.oletv.R;
import br.tv.ole.oletv.MainActivity;

/**
 * Kind 0 hides the volume bar, 2000 ms after its last change. 1 to 4 end the CONNECTING, LOGIN,
 * LOADING and SUSPEND transitions with their screen.
 */
public final class VolumeHideTask implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public VolumeHideTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                activity.volumeBar.startAnimation(activity.fadeOutAnimation);
                activity.volumeBar.setVisibility(4);
                return;
            case 1:
                ActivityTask.showScreen(activity, R.layout.screen_start, R.string.start_connecting);
                break;
            case 2: {
                // The name typed last is kept, so a refused login only needs the password again.
                View screen = ActivityTask.showScreen(activity, R.layout.screen_login, 0);
                ((TextView) screen.findViewById(R.id.username)).setText(activity.username);
                screen.findViewById(R.id.username).requestFocus();
                break;
            }
            case 3:
                // The bar shows the channel list's loading progress (SeekTask).
                ActivityTask.showScreen(activity, R.layout.screen_start, R.string.start_loading_channels).findViewById(R.id.loadingProgress).setVisibility(0);
                break;
            default:
                ActivityTask.showScreen(activity, R.layout.screen_start, R.string.start_suspended);
                break;
        }
        activity.transitionLock.release();
    }
}
