package com.velnenor.eg.xea20.client.service.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

public class PermissionUtils {
    private PermissionUtils() {
        // nop
    }

    /**
     * Check permission of host App for checking a target permission is granted or not.
     *
     * @param context Context
     * @param permission name of permission.
     * @return true is granted.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        // Checks the calling app's own permission through the support-library helper. Only
        // PERMISSION_GRANTED counts as true.
        int result = ContextCompat.checkSelfPermission(context, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Check permission of other App for checking a target permission is granted or not.
     *
     * @param packageManager PackageManager
     * @param targetPackageName Package name of target App.
     * @param permission Permission name for checking.
     * @return true is granted.
     */
    public static boolean isPermissionGrantedForPackage(PackageManager packageManager, String targetPackageName, String permission) {
        // Short-circuits to false for an empty package name or a null PackageManager before
        // querying, so neither one throws.
        return !TextUtils.isEmpty(targetPackageName)
                && packageManager != null
                && packageManager.checkPermission(permission, targetPackageName) == PackageManager.PERMISSION_GRANTED;
    }

}
