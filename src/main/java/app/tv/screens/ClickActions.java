/*
 * Handles clicks by kind. Kind 0 toggles a ChannelGuideFragment's category panel, and kind 1
 * applies the clicked category entry, then moves focus into the list now showing. Any other kind
 * passes the view to MainActivity.activate.
 */
package app.tv.screens;

import android.view.View;

import adapters.ChannelGridPage;

import br.tv.ole.oletv.MainActivity;

public final class ClickActions implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickActions(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        ChannelGuideFragment channelGuideFragment;
        switch (kind) {
            case 0:
                channelGuideFragment = (ChannelGuideFragment) target;
                if (channelGuideFragment.categoryContainer.getVisibility() != View.VISIBLE) {
                    channelGuideFragment.showCategories();

                    return;
                }
                channelGuideFragment.hideCategories();
                return;
            case 1:
                channelGuideFragment = (ChannelGuideFragment) target;
                // The key is the entry's tag set by addCategory. selectCategory also hides the
                // panel and may clear the saved focus, so focus is placed again below.
                channelGuideFragment.selectCategory((String) view.getTag());
                if ("RADIO".equals(channelGuideFragment.selectedCategory)) {
                    // Refreshed even when RADIO was already selected, since selectCategory
                    // refreshes only on a change.
                    channelGuideFragment.radioAdapter.refresh();
                    // The first radio takes the focus once the page is laid out, as the grid's
                    // first channel does.
                    ChannelGuideFragment guide = channelGuideFragment;
                    guide.radioAdapter.handler.postDelayed(() -> {
                        if (!guide.destroyed) {
                            guide.radioAdapter.focusPage(guide.radioPager.getCurrentItem());
                        }
                    }, 200L);
                    return;
                }
                ChannelGridPage channelGridPage = channelGuideFragment.channelAdapter;
                // For any other category, the grid's first-channel focus action is posted with no
                // delay.
                channelGridPage.handler.post(new app.view.ViewAction(13, channelGridPage));
                return;
            default:
                ((MainActivity) target).activate(view);
                return;
        }
    }
}
