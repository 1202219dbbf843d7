/*
 * Applies a result to the menu for the activation and account password flows. Action 0 writes a
 * message resource into the new-device pane. Any other action treats message as a numeric result
 * code and updates the account password views.
 */
package app.tv.screens;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.maxvibe.oletv.R;

/**
 * Resultado da verificação do código de ativação no aparelho
 */
public final class ActivationStatusRunnable implements Runnable {

    public final int action;

    /** Exibição principal do aplicativo */
    public final MainFragment fragment;

    /** Mensagem ou código de resultado */
    public final int message;

    /**
     * Construtor
     * @param v Exibição principal do aplicativo
     * @param msg Mensagem ou código de resultado
     * @param i Ação
     */
    public ActivationStatusRunnable(final MainFragment v, final int msg, final int i) {
        action = i;
        fragment = v;
        message = msg;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                if (fragment.menuView != null && fragment.menuView.findViewById(R.id.menuPaneNewDevice).getVisibility() == View.VISIBLE) {
                    // Nulling the tag makes any pending ActivationCodeCheckRunnable for the old
                    // code fail its tag comparison, so it cannot later act on a code that is no
                    // longer shown.
                    fragment.menuView.findViewById(R.id.deviceActivationCode).setTag(null);
                    ((ImageView) fragment.menuView.findViewById(R.id.deviceActivationCode)).setImageBitmap(null);
                    ((TextView) fragment.menuView.findViewById(R.id.deviceActivationMessage)).setText(message);
                }
                break;
            default:
                if (fragment.menuView != null) {
                    // Codes other than 400, 300, 200 and 0 leave the views unchanged.
                    switch (message) {
                        case 400:
                            ((TextView) fragment.menuView.findViewById(R.id.menuMyAccountPasswordMessage)).setText(R.string.verify_current_password);
                            break;
                        case 300:
                            ((TextView) fragment.menuView.findViewById(R.id.menuMyAccountPasswordMessage)).setText(R.string.new_password_too_short);
                            break;
                        // Code 200 first clicks the change-password back button, then writes the
                        // success text to the account message view rather than the password
                        // message view.
                        case 200:
                            fragment.menuView.findViewById(R.id.menuButtonChangePasswordBack).performClick();
                            ((TextView) fragment.menuView.findViewById(R.id.menuMyAccountMessage)).setText(R.string.password_changed);
                            break;
                        case 0:
                            ((TextView) fragment.menuView.findViewById(R.id.menuMyAccountPasswordMessage)).setText(R.string.error_unknown);
                    }
                }
        }
    }
}
