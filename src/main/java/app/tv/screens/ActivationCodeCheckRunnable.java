/*
 * Runs a delayed check on a device activation code shown in the menu's new-device pane. Both
 * actions act only while that pane is visible and its code view's tag still equals the code this
 * check was created for. A check queued for an older or cleared code therefore does nothing.
 */
package app.tv.screens;

import android.view.View;

import br.com.maxvibe.oletv.R;

public final class ActivationCodeCheckRunnable implements Runnable {
    public final int action;
    public final MainFragment fragment;
    public final String code;

    public ActivationCodeCheckRunnable(final MainFragment v, final String s, final int i) {
        action = i;
        fragment = v;
        code = s;
    }

    @Override
    public final void run() {
        // Action 0 opens My Devices by clicking its button; any other action posts the
        // code-expired status.
        switch (action) {
            case 0:
                if (fragment.menuView != null && fragment.menuView.findViewById(R.id.menuPaneNewDevice).getVisibility() == View.VISIBLE && code.equals(fragment.menuView.findViewById(R.id.deviceActivationCode).getTag())) {
                    fragment.menuView.findViewById(R.id.menuButtonMyDevices).performClick();
                }
                break;
            default:
                if (fragment.menuView != null && fragment.menuView.findViewById(R.id.menuPaneNewDevice).getVisibility() == View.VISIBLE && code.equals(fragment.menuView.findViewById(R.id.deviceActivationCode).getTag())) {
                    fragment.handler.post(new ActivationStatusRunnable(fragment, R.string.code_expired, 0));
                }
        }
    }
}
