/*
 * Adds a reminder for an Event. Kind 0 takes the scheduler's thread and scheduledTimes locks and
 * records the event's start in its channel's list. It then inserts a matching EpgEntry through the
 * reminder DAO, posts a kind-1 copy to the scheduler's handler and wakes the reminder thread. Kind
 * 1 calls notifyReminder on the scheduler's context.
 */
package app.channel;

import java.util.ArrayList;
import java.util.List;

import app.model.EpgEntry;
import app.program.Event;

public final class ReminderTask implements Runnable {
    public final Event event;
    public final int kind;
    public final ReminderScheduler scheduler;

    public ReminderTask(ReminderScheduler reminderScheduler, Event event, int kind) {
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
        synchronized (reminderScheduler.thread) {
            synchronized (reminderScheduler.scheduledTimes) {
                List<Long> list = reminderScheduler.scheduledTimes.get(event.item.channel.id);
                // A start time already listed for the channel means the reminder exists, so
                // nothing is stored, posted or woken.
                if (list == null || !list.contains(event.start)) {
                    if (list == null) {
                        list = new ArrayList<>();
                        reminderScheduler.scheduledTimes.put(event.item.channel.id, list);
                    }
                    list.add(Long.valueOf(event.start));
                    EpgEntry epgEntry = new EpgEntry();
                    epgEntry.channelId = event.item.channel.id;
                    epgEntry.startTime = event.start;
                    reminderScheduler.context.context.database.reminderDao().insert(epgEntry);
                    reminderScheduler.handler.post(new ReminderTask(reminderScheduler, event, 1));
                    // notify is legal here because the thread reference's monitor is held. It
                    // makes ReminderThread re-read the earliest reminder, which may now be this
                    // one.
                    reminderScheduler.thread.notify();
                }
            }
        }
    }
}
