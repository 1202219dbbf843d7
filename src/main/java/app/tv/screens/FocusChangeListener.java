/*
 * Focus listener that forwards every focus change to MainFragment.onButtonFocusChange, passing the
 * owning fragment, the view and its new focus state.
 */
package app.tv.screens;

import android.view.View;

public final class FocusChangeListener implements View.OnFocusChangeListener {

    public final int action;
    public final MainFragment fragment;

    public FocusChangeListener(final MainFragment v, final int i) {
        action = i;
        fragment = v;
    }

    @Override
    public final void onFocusChange(final View o, final boolean f) {
        // All action values, including any outside 0 to 2, take the same call, so action has no
        // effect on behaviour.
        switch (action) {
            case 0:
                MainFragment.onButtonFocusChange(fragment, o, f);
                return;
            case 1:
                MainFragment.onButtonFocusChange(fragment, o, f);
                return;
            case 2:
                MainFragment.onButtonFocusChange(fragment, o, f);
                return;
            default:
                MainFragment.onButtonFocusChange(fragment, o, f);
        }
    }
}
