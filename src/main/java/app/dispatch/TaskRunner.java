package app.dispatch;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs the tasks given to it one after another on an executor, in the order given. Each task is
 * wrapped as TaskDispatcher kind 0, which finishes it even when it throws, and finishing starts
 * the next.
 */
public final class TaskRunner implements Executor {
    public final Executor executor;
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    public final CompletionTask completion = new CompletionTask();
    public Runnable active;

    public TaskRunner(Executor executor) {
        this.executor = executor;
    }

    @Override
    public final synchronized void execute(Runnable task) {
        this.queue.add(new TaskDispatcher(this.completion, 0, task));
        if (this.active == null) {
            this.completion.finish();
        }
    }

    public final class CompletionTask {
        public final void finish() {
            synchronized (TaskRunner.this) {
                TaskRunner.this.active = TaskRunner.this.queue.poll();
                if (TaskRunner.this.active != null) {
                    TaskRunner.this.executor.execute(TaskRunner.this.active);
                }
            }
        }
    }
}
