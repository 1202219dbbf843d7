/*
 * Handles keys for views of the guide screen, with the behaviour picked by kind and the target
 * cast to the type that kind needs. Any other kind, and every key a kind does not take, returns
 * false so the view's own key handling goes on.
 */
package app.tv.screens;

import android.view.KeyEvent;
import android.view.View;

/**
 * Kind 6: on the guide's header buttons, down moves the focus to the first channel of the page
 * shown.
 */
public final class FocusKeyListener implements View.OnKeyListener {
    public final int kind;
    public final Object target;

    public FocusKeyListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (this.kind) {
            case 6:
                ChannelGuideFragment fragment = (ChannelGuideFragment) this.target;
                // Only the press of down is taken. Its release and every other key return false,
                // so the framework's focus search still handles them.
                if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                if (fragment.radioPager.getVisibility() == View.VISIBLE) {
                    fragment.radioAdapter.focusPage(fragment.radioPager.getCurrentItem());
                } else {
                    fragment.channelAdapter.focusPage(fragment.channelPager.getCurrentItem());
                }
                // Returning true consumes the press, so the default focus search does not move the
                // focus again after focusPage.
                return true;
            default:
                return false;
        }
    }
}
