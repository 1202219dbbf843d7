package app.tv.screens;

import android.view.View;

/**
 * Tecla
 */
public final class KeypadClickListener implements View.OnClickListener {

    /**
     * Tipo
     */
    public final int type;

    /**
     * Exibição principal do aplicativo
     */
    public final MainFragment fragment;

    /**
     * Construtor
     *
     * @param v Exibição principal do aplicativo
     * @param i Tipo
     */
    public KeypadClickListener(final MainFragment v, final int i) {
        type = i;
        fragment = v;
    }

    @Override
    public final void onClick(final View view) {
        // Types 0 to 4 are keypad keys and pass the pressed view to onPinKey; any other type
        // closes the channel list.
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                MainFragment.onPinKey(fragment, view);
                return;
            default:
                fragment.hideChannelList(false);
        }
    }
}
