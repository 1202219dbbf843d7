package app.view;

import adapters.ChannelGridPage;
import adapters.MessageGridAdapter;

/**
 * A view action posted on an adapter's handler, chosen by kind. 10 (after the favourites were
 * reloaded) and 13 (after a category was chosen) focus the first channel of the grid's page.
 * 14 (the messages changed) refreshes the menu's message grid.
 */
public final class ViewAction implements Runnable {
    public final int kind;
    public final Object target;

    public ViewAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 10:
            case 13:
                ChannelGridPage page = (ChannelGridPage) this.target;
                // The pager is gone once the guide's view is torn down.
                if (page.pager != null) {
                    page.focusPage(page.pager.getCurrentItem());
                }
                return;
            case 14:
                ((MessageGridAdapter) this.target).refresh();
                return;
            default:
                return;
        }
    }
}
