/*
 * Click listener that closes the privacy policy page by calling the activity's hidePrivacyPolicy
 * on every click, whichever view it is attached to.
 */
package home;

import android.view.View;

import br.tv.ole.oletv.MainActivity;

/**
 * Kind 0 closes the privacy policy page (privacyPolicyClose).
 */
public final class PrivacyCloseListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int kind;

    public PrivacyCloseListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        this.activity.hidePrivacyPolicy();
    }
}
