package compat;

import android.app.Activity;

/**
 * Runtime permission requests.
 */
public final class PermissionRequests {
    private PermissionRequests() {
    }

    /** From API 23 the system shows its dialog and answers in onRequestPermissionsResult. */
    public static final class Api23 {
        private Api23() {
        }

        public static void request(Activity activity, String[] permissions, int requestCode) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
