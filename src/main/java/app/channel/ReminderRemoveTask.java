/*
 * Removes a reminder for an Event. Kind 0 takes the scheduler's locks and checks whether the
 * event's start is listed for its channel. If so, it deletes the reminder through removeReminder
 * and posts a kind-1 copy to the scheduler's handler. Kind 1 then calls notifyReminder on the
 * scheduler's context on that handler's thread.
 */
package app.channel;

import java.util.List;

import app.model.EpgEntry;
import app.program.Event;

public final class ReminderRemoveTask implements Runnable {
    public final Event event;
    public final int kind;
    public final ReminderScheduler scheduler;

    public ReminderRemoveTask(ReminderScheduler reminderScheduler, Event event, int kind) {
        this.kind = kind;
        this.scheduler = reminderScheduler;
        this.event = event;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.kind != 0) {
            this.scheduler.context.notifyReminder(this.event);
            return;
        }
        ReminderScheduler reminderScheduler = this.scheduler;
        Event event = this.event;
        // Locks in the same order as ReminderScheduler and ReminderTask, the thread reference
        // first and then scheduledTimes, so these paths cannot deadlock each other.
        synchronized (reminderScheduler.thread) {
            synchronized (reminderScheduler.scheduledTimes) {
                List<Long> list = reminderScheduler.scheduledTimes.get(event.item.channel.id);
                if (list != null && list.contains(event.start)) {
                    EpgEntry epgEntry = new EpgEntry();
                    epgEntry.channelId = event.item.channel.id;
                    epgEntry.startTime = event.start;
                    reminderScheduler.removeReminder(epgEntry);
                    reminderScheduler.handler.post(new ReminderRemoveTask(reminderScheduler, event, 1));
                }
            }
        }
    }
}
