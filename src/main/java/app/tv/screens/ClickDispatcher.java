/*
 * Click listener whose kind picks the action on its target. Kind 0 opens the host MainFragment's
 * menu from the guide's close button, and kind 1 closes the guide's category panel. Any other kind
 * makes a ProgramGuideAdapter item's media the player's current media.
 */
package app.tv.screens;

import android.view.View;

import adapters.ProgramGuideAdapter;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;

    public ClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final Object target;

    @Override
    public final void onClick(View view) {
        ChannelGuideFragment channelGuideFragment;
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                channelGuideFragment = (ChannelGuideFragment) target;
                // host is null after onStop(), so a late click does nothing.
                MainFragment mainFragment = channelGuideFragment.host;
                if (mainFragment != null) {
                    mainFragment.showMenu(true);
                    return;
                }
                return;
            case 1:
                channelGuideFragment = (ChannelGuideFragment) target;
                channelGuideFragment.hideCategories();
                return;
            default:
                ProgramGuideAdapter.MediaItem holder = (ProgramGuideAdapter.MediaItem) target;
                // The target is the item itself, and its adapter's fragment owns the player.
                holder.adapter.fragment.player.setCurrentMedia(holder.media);
                return;
        }
    }
}
