package sdk;

import android.os.Build;

/**
 * What the running system's API level offers.
 */
public final class SdkLevel {
    private SdkLevel() {
    }

    /** True from API 33, where posting notifications is a runtime permission. */
    public static boolean hasNotificationPermission() {
        return Build.VERSION.SDK_INT >= 33;
    }
}
