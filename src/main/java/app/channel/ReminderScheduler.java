/*
 * Schedules programme reminders. scheduledTimes mirrors the reminder DAO as lists of start times
 * per channel id. ReminderThread waits on the monitor of the thread reference until the earliest
 * stored reminder is due, then deletes it and posts a kind-3 TaskDispatcher to the handler.
 * ReminderTask notifies that monitor after adding a reminder so the wait is recomputed.
 */
package app.channel;

import android.os.Handler;
import android.util.SparseArray;

import app.core.AppComponent;
import app.dispatch.TaskDispatcher;
import app.model.EpgEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class ReminderScheduler {
    public AppComponent context;
    /**
     * new Handler() binds to the looper of the thread that constructs the scheduler, so posted
     * tasks run on that thread.
     */
    public final Handler handler = new Handler();
    public final SparseArray<List<Long>> scheduledTimes = new SparseArray<>();
    public final AtomicReference<ReminderThread> thread = new AtomicReference<>();

    public ReminderScheduler(AppComponent appComponent) {
        this.context = appComponent;
    }

    public final void removeReminder(EpgEntry epgEntry) {
        synchronized (this.thread) {
            synchronized (this.scheduledTimes) {
                List<Long> list = this.scheduledTimes.get(epgEntry.channelId);
                if (list != null) {
                    list.remove(Long.valueOf(epgEntry.startTime));
                }
                // The database row is deleted even when the in-memory list held no such time.
                this.context.context.database.reminderDao().delete(epgEntry);
            }
        }
    }

    /**
     * Clearing the reference ends ReminderThread's loop, which runs only while the reference holds
     * that thread. notify wakes it from its wait so it sees the change.
     */
    public final void wakeThread() {
        synchronized (this.thread) {
            if (this.thread.get() != null) {
                this.thread.set(null);
                this.thread.notify();
            }
        }
    }

    public static final class ReminderThread extends Thread {
        public final ReminderScheduler scheduler;

        /**
         * Starts itself on construction. Because the loop runs only while the scheduler's
         * reference holds this thread, the creator must store it there.
         */
        public ReminderThread(ReminderScheduler reminderScheduler) {
            this.scheduler = reminderScheduler;
            start();
        }

        public final void reloadReminders() {
            synchronized (this.scheduler.thread) {
                synchronized (this.scheduler.scheduledTimes) {
                    this.scheduler.scheduledTimes.clear();
                    for (EpgEntry entry : (ArrayList<EpgEntry>) this.scheduler.context.context.database.reminderDao().getAll()) {
                        List<Long> list = this.scheduler.scheduledTimes.get(entry.channelId);
                        if (list == null) {
                            list = new ArrayList<>();
                            this.scheduler.scheduledTimes.put(entry.channelId, list);
                        }
                        list.add(Long.valueOf(entry.startTime));
                    }
                }
            }
        }

        @Override // java.lang.Thread, java.lang.Runnable
        public final void run() {
            synchronized (this.scheduler.thread) {
                reloadReminders();
                while (this.scheduler.thread.get() == this) {
                    EpgEntry first = this.scheduler.context.context.database.reminderDao().getFirst();
                    if (first != null) {
                        // Example: a reminder 60,000 ms ahead makes the thread wait 60 s, unless
                        // ReminderTask notifies earlier. After either, the earliest reminder is
                        // fetched again.
                        long delay = first.startTime - System.currentTimeMillis();
                        if (delay > 0L) {
                            try {
                                this.scheduler.thread.wait(delay);
                            } catch (InterruptedException ignored) {
                            }
                        } else {
                            // A due reminder is removed before it is posted, so the next pass
                            // fetches the following one instead of firing this one again.
                            this.scheduler.removeReminder(first);
                            this.scheduler.handler.post(new TaskDispatcher(this, 3, first));
                        }
                    } else {
                        try {
                            this.scheduler.thread.wait();
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            }
        }
    }
}
