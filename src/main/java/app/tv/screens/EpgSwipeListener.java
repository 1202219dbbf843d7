package app.tv.screens;

import br.tv.ole.core_view.view.ProgramContainer;

/**
 * Moves the guide's timeline by whole hours; it never starts before the current time.
 */
public final class EpgSwipeListener implements ProgramContainer.SwipeListener {
    public final ChannelGuideFragment fragment;

    public EpgSwipeListener(ChannelGuideFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSwipe(int hours) {
        this.fragment.hourOffset = Math.max(this.fragment.hourOffset + hours, 0);
        this.fragment.updateTimeline(false);
    }
}
