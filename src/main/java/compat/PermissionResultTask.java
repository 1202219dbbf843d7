package compat;

import android.content.pm.PackageManager;
import android.os.Process;

import br.tv.ole.oletv.MainActivity;

/**
 * Before API 23 permissions are granted at install, so no dialog is shown: this answers the
 * request (code 200) with each permission's current grant.
 */
public final class PermissionResultTask implements Runnable {
    public final MainActivity activity;
    public final String[] permissions;

    public PermissionResultTask(MainActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public final void run() {
        PackageManager packageManager = this.activity.getPackageManager();
        String packageName = this.activity.getPackageName();
        int[] grantResults = new int[this.permissions.length];
        for (int i = 0; i < this.permissions.length; i++) {
            grantResults[i] = packageManager.checkPermission(this.permissions[i], packageName);
        }
        this.activity.onRequestPermissionsResult(200, this.permissions, grantResults);
    }
}
