package permissions;

import android.content.Context;
import android.os.Process;

/**
 * Whether this process holds a permission: 0 (granted) or -1 (denied).
 */
public final class PermissionCheck {
    private PermissionCheck() {
    }

    public static int check(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
