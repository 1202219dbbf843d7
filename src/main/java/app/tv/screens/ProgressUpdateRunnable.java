package app.tv.screens;

import android.widget.SeekBar;
import android.widget.TextView;

import br.com.maxvibe.oletv.R;

/**
 * Tarefa
 */
public final class ProgressUpdateRunnable implements Runnable {
    /** Exibição principal do aplicativo */
    public final MainFragment fragment;

    /** Progresso da reprodução (0 a 1) */
    public final float progress;

    /** Texto do tempo inicial */
    public final String startText;

    /** Texto do tempo final */
    public final String endText;

    /**
     * Construtor
     * @param v Exibição principal do aplicativo
     * @param i Progresso
     * @param s1 Texto do tempo inicial
     * @param s2 Texto do tempo final
     */
    public ProgressUpdateRunnable(final MainFragment v, final float i, final String s1, final String s2) {
        fragment = v;
        progress = i;
        startText = s1;
        endText = s2;
    }

    @Override
    public final void run() {
        // Skipped while the user is seeking, so the bar does not jump under the drag.
        if (!fragment.seeking) {
            final SeekBar sb = fragment.progressPanel.findViewById(R.id.seekBar);
            final TextView ts = fragment.progressPanel.findViewById(R.id.progressStart);
            final TextView te = fragment.progressPanel.findViewById(R.id.progressEnd);
            // progress runs from 0 to 1 and is scaled by 100; the cast truncates, so 0.375 gives
            // 37.
            sb.setProgress((int) (progress * 100F));
            ts.setText(startText);
            te.setText(endText);
        }
    }
}
