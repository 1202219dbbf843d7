package app.tv.screens;

import android.view.MotionEvent;
import android.view.View;

import adapters.CategoryAdapter;

/**
 * Evento de toque na tela
 */
public final class OverlayTouchListener implements View.OnTouchListener {
    /** Exibição principal do aplicativo */
    public final MainFragment fragment;

    /**
     * Construtor
     * @param v Exibição principal do aplicativo
     */
    public OverlayTouchListener(final MainFragment v) {
        fragment = v;
    }

    @Override
    public final boolean onTouch(final View etc, final MotionEvent event) {
        CategoryAdapter adapter = fragment.categoryAdapter;
        // Um toque marcado para ser ignorado é consumido sem interação
        if (adapter.skipNextTouch) {
            // The flag is cleared so exactly one touch is skipped; returning false leaves that
            // event to other handlers.
            adapter.skipNextTouch = false;
            return false;
        }
        fragment.onUserInteraction();
        return true;
    }
}
