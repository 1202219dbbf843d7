package adapters;

/**
 * A guide list that is told which position the user selected; its rows report through a Listener
 * (RunnableTask kind 1). What a selection does comes with the guide (issue 8).
 */
public class GuideAdapter {
    public void onSelect(int position) {
    }

    /** Reports selections of owner's rows. */
    public static final class Listener {
        public final GuideAdapter owner;

        public Listener(GuideAdapter owner) {
            this.owner = owner;
        }
    }
}
