package home;

import android.view.View;
import android.widget.TextView;

import app.dispatch.TaskDispatcher;
import br.com.maxvibe.oletv.R;
import br.tv.ole.oletv.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Work on the activity chosen by kind. 0 fetches the privacy policy page (it runs on a thread of
 * its own; TaskDispatcher kind 17 shows the page). 1, 2 and 4 end the INITIAL, OFFLINE and
 * UPDATE_REQUIRED transitions with the start screen and its message; 3 ends the DEVICE_LIMIT
 * transition, whose screen app.tasks.Task kind 17 puts up with the device list. 5 tells the login
 * screen that the login was refused.
 */
public final class ActivityTask implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public ActivityTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                JSONObject reply = activity.apiHolder.app.apiClient.newRequest("privacy_policy").execute();
                try {
                    if (reply != null && "success".equals(reply.getString("status"))) {
                        activity.mainHandler.post(new TaskDispatcher(activity, 17, reply.getJSONObject("data").getString("html")));
                    }
                } catch (JSONException e) {
                }
                return;
            case 1:
                showScreen(activity, R.layout.screen_start, R.string.start_connecting);
                break;
            case 2:
                showScreen(activity, R.layout.screen_start, R.string.start_offline);
                break;
            case 4:
                showScreen(activity, R.layout.screen_start, R.string.start_update_required);
                break;
            case 5:
                TextView loginError = (TextView) activity.findViewById(R.id.loginError);
                if (loginError != null) {
                    loginError.setText(R.string.login_refused);
                }
                return;
            default:
                break;
        }
        // The next state change waits for this one to be on the screen.
        activity.transitionLock.release();
    }

    /**
     * Puts a start screen into the video container in place of what was there, with its message
     * when message is not 0.
     */
    public static View showScreen(MainActivity activity, int layout, int message) {
        activity.removeVideoFragment();
        View screen = activity.getLayoutInflater().inflate(layout, activity.videoFragmentContainer, false);
        activity.videoFragmentContainer.addView(screen);
        if (message != 0) {
            ((TextView) screen.findViewById(R.id.startMessage)).setText(message);
        }
        return screen;
    }
}
