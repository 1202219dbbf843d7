package app.tasks;

/**
 * Runs one of several small actions chosen by kind, like TaskDispatcher. Target and payload are
 * cast to the types that kind expects.
 */
public final class Task implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    public Task(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            default:
                return;
        }
    }
}
