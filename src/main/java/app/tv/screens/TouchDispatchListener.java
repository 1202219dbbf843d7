/*
 * Touch listener whose action picks the target: 0 treats it as MainFragment, and any other value
 * treats it as MainActivity.
 */
package app.tv.screens;

import android.view.MotionEvent;
import android.view.View;

import br.tv.ole.oletv.MainActivity;

import adapters.GridListAdapter;
import home.ActivityTask;

/**
 * Evento de toque na tela
 */
public final class TouchDispatchListener implements View.OnTouchListener {
    /** Ação */
    public final int action;

    /** Componente que o evento chamou */
    public final Object target;

    /**
     * Construtor
     * @param i   Ação
     * @param obj Componente que o evento chamou
     */
    public TouchDispatchListener(final int i, final Object obj) {
        action = i;
        target = obj;
    }

    @Override
    public final boolean onTouch(final View p, final MotionEvent e) {
        switch (action) {
            case 0:
                MainFragment u = (MainFragment) target;
                GridListAdapter adapter = u.gridAdapter;
                // A touch flagged by the grid adapter is skipped once and reported as not
                // consumed; other touches count as user interaction and are consumed.
                if (adapter.skipNextTouch) {
                    adapter.skipNextTouch = false;
                    return false;
                }
                u.onUserInteraction();
                return true;
            default:
                MainActivity v = (MainActivity) target;
                // Only ACTION_DOWN resets the privacy policy view to its top and starts
                // ActivityTask 0 on a new thread; every event is consumed.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    v.privacyPolicyView.clearView();
                    v.privacyPolicyView.scrollTo(0, 0);
                    (new Thread(new ActivityTask(v, 0))).start();
                }
                return true;
        }
    }
}
