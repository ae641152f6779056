package jp.co.draratro.agent.client.util;

import android.content.pm.PackageManager;

/**
 * Checks the permissions another app holds.
 */
public final class PermissionChecker {

    private PermissionChecker() {
    }

    /**
     * @param packageManager the package manager
     * @param packageName    the app
     * @param permission     the permission
     * @return true when the app holds the permission
     */
    public static boolean isPermissionGrantedForPackage(final PackageManager packageManager,
            final String packageName, final String permission) {
        return packageManager.checkPermission(permission, packageName) == PackageManager.PERMISSION_GRANTED;
    }
}
