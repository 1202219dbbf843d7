/*
 * Click handler whose action picks the response: showing the synopsis, switching to a list item's
 * channel, forwarding a PIN key, or acting on the synopsis play button according to its tag.
 */
package app.tv.screens;

import android.view.View;

import br.com.maxvibe.oletv.R;
import br.tv.ole.core.player.MediaPlayer;

import app.program.Event;
import app.program.MediaItem;
import app.program.RecordingProgram;
import app.channel.ReminderRemoveTask;
import app.channel.ReminderScheduler;
import app.channel.ReminderTask;

/**
 * Opção do menu
 */
public final class SynopsisClickListener implements View.OnClickListener {

    /** Ação */
    public final int action;

    /** Exibição principal do aplicativo */
    public final MainFragment fragment;

    /**
     * Construtor
     * @param v Exibição principal do aplicativo
     * @param i Ação
     */
    public SynopsisClickListener(final MainFragment v, final int i) {
        action = i;
        fragment = v;
    }

    @Override
    public final void onClick(final View v) {
        switch (action) {
            case 3:
                fragment.setSynopsisVisible(true);
                break;
            case 2:
                // Action 2 expects the clicked view's tag to be a MediaItem and plays its channel
                // before hiding the channel list.
                fragment.player.setCurrentMedia(((MediaItem) v.getTag()).channel);
                fragment.hideChannelList(false);
                break;
            case 1:
                // Actions 1 and 0 serve the parental-control keys 9 and 7 set up in MainScreenTask
                // action 3.
                MainFragment.onPinKey(fragment, v);
                break;
            case 0:
                MainFragment.onPinKey(fragment, v);
                break;
            default:
                if (fragment.synopsisView != null) {
                    // The play button's tag selects the step: "play" starts the event, "insert"
                    // adds a reminder and "delete" removes one. Any other tag, or no synopsis
                    // view, does nothing.
                    if ("play".equals(fragment.synopsisView.findViewById(R.id.synopsisPlay).getTag())) {
                        MediaPlayer player = fragment.player;
                        MediaItem item = ((Event) fragment.synopsisView.getTag()).item;
                        // A recorded program is played itself; any other item plays its channel.
                        player.setCurrentMedia(item instanceof RecordingProgram ? (RecordingProgram) item : item.channel);
                        fragment.setSynopsisVisible(false);
                        fragment.hideEpg(false);
                    } else if ("insert".equals(fragment.synopsisView.findViewById(R.id.synopsisPlay).getTag())) {
                        ReminderScheduler scheduler = fragment.reminderScheduler;
                        Event event = (Event) fragment.synopsisView.getTag();
                        // Each reminder change runs on a new thread, so the click returns at once.
                        new Thread(new ReminderTask(scheduler, event, 0)).start();
                    } else if ("delete".equals(fragment.synopsisView.findViewById(R.id.synopsisPlay).getTag())) {
                        ReminderScheduler scheduler = fragment.reminderScheduler;
                        Event event = (Event) fragment.synopsisView.getTag();
                        new Thread(new ReminderRemoveTask(scheduler, event, 0)).start();
                    }
                }
        }
    }
}
