package app.tv.screens;

import android.view.KeyEvent;
import android.view.View;

/**
 * Kind 12: on a category entry, right closes the category panel and gives the focus back to the
 * guide.
 */
public final class IndexedKeyListener implements View.OnKeyListener {
    public final int kind;
    public final Object target;

    public IndexedKeyListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (this.kind) {
            case 12:
                if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                return ((ChannelGuideFragment) this.target).hideCategories();
            default:
                return false;
        }
    }
}
