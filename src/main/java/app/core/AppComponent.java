package app.core;

import android.widget.Toast;

import app.model.EpgEntry;
import app.program.Event;
import app.tv.screens.MainFragment;
import br.com.maxvibe.oletv.R;
import model.Channel;

/**
 * What ReminderScheduler reports to: the app's services (context) and the player screen that
 * shows the reminders.
 */
public class AppComponent {
    public final AppContext context;
    public final MainFragment fragment;

    public AppComponent(AppContext context, MainFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * A reminder of the event was added or removed: the synopsis showing it is drawn again, so
     * its button offers the other step.
     */
    public void notifyReminder(Event event) {
        if (this.fragment.synopsisView != null && this.fragment.synopsisView.getTag() == event) {
            this.fragment.setSynopsisVisible(true);
        }
    }

    /**
     * A reminder is due: says which channel the programme starts on.
     */
    public void showReminder(EpgEntry entry) {
        Channel channel = this.context.channelLoader.getChannel(entry.channelId);
        if (channel != null) {
            Toast.makeText(this.context, this.context.getString(R.string.reminder_due, channel.number, channel.name), Toast.LENGTH_LONG).show();
        }
    }
}
