package notify;

/**
 * Hands a state change to the listener of a Subscription (StateUpdateRunnable, any kind but 0).
 */
public final class Notifier {
    public interface Listener {
        void onChanged(boolean state);
    }

    public static final class Subscription {
        public final Listener listener;

        public Subscription(Listener listener) {
            this.listener = listener;
        }
    }
}
