/*
 * Click listener that flips the clicked view's selected state on each click.
 */
package app.tv.screens;

import android.view.View;

/**
 * Opção do menu
 */
public final class ToggleSelectedListener implements View.OnClickListener {

    @Override
    public final void onClick(final View v) {
        v.setSelected(!v.isSelected());
    }
}
