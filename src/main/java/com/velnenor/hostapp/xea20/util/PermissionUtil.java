package com.velnenor.hostapp.xea20.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides useful functions to request a permission.
 */
public class PermissionUtil {

    public static final String MUSIC_SERVICE_PERMISSION_PACKAGE = "com.sonyericsson.music";
    public static final String MUSIC_SERVICE_PERMISSION = "com.sonyericsson.permission.MUSICSERVICE";
    /**
     * Request codes cycle through 1..0xffff and never reach 0, which the request methods use to
     * mean "nothing requested".
     */
    private static int sRequestCode = 1;

    private static synchronized int getNewRequestCode() {
        ++sRequestCode;
        // Masks the code to 16 bits, the range the support library accepts for request codes; when
        // it wraps to 0 it is reset to 1.
        sRequestCode &= 0xffff;
        if (sRequestCode == 0) {
            sRequestCode = 1;
        }
        return sRequestCode;
    }

    /**
     * Open AppInfo
     */
    public static void gotoAppInfo(Context context) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Check the status of the specified permission.
     *
     * @param context {@link Context} to be used to check the permission.
     */
    public static boolean hasPermission(final Context context, final String permission) {
        // Before API 23 (M) permissions are granted at install time, so the check always reports
        // true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Check the status of the specified permission.
     *
     * @param context {@link Context} to be used to check the permissions.
     */
    public static boolean hasPermissions(final Context context, final String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // An empty array returns true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check application permission.
     */
    public static boolean isExistedPermission(Context context, String targetApp, String permissionStr) {
        PackageManager mPackageManager = context.getPackageManager();
        List<PackageInfo> listPackageInfo = mPackageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
        for (PackageInfo packageInfo : listPackageInfo) {
            // A null targetApp searches every installed package for the permission.
            if (targetApp == null || targetApp.equals(packageInfo.packageName)) {
                // packageInfo.permissions lists only the permissions a package declares, not the
                // ones it requests, and it is null when the package declares none.
                if (packageInfo.permissions != null) {
                    for (PermissionInfo permissionInfo : packageInfo.permissions) {
                        if (permissionStr.equals(permissionInfo.name)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Check application music service permission existed in device or not.
     */
    public static boolean isMusicServicePermissionExisted(Context context) {
        return isExistedPermission(context, MUSIC_SERVICE_PERMISSION_PACKAGE, MUSIC_SERVICE_PERMISSION);
    }

    /**
     * Requests the given permissions that are not granted yet.
     *
     * @param activity    activity to request android permission.
     * @param permissions android permissions of Manifest.
     * @return a requestCode for use in a later onRequestPermissionsResult(int, String[], int[]) call,
     * or 0 if all permissions are already granted.
     */
    public static synchronized int requestPermissions(Activity activity, String[] permissions) {
        // Only permissions that are not yet granted are requested. The method is synchronized
        // together with getNewRequestCode, so concurrent callers get distinct codes.
        ArrayList<String> listRuntimePermission = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                listRuntimePermission.add(permission);
            }
        }

        // Returns 0 when there is nothing to request, and 0 is never returned as a real request
        // code.
        if (listRuntimePermission.size() == 0) {
            return 0;
        }

        int requestCode = getNewRequestCode();
        ActivityCompat.requestPermissions(activity, listRuntimePermission.toArray(new String[listRuntimePermission.size()]),
                requestCode);
        return requestCode;
    }

    /**
     * Requests the given permissions that are not granted yet.
     *
     * @param fragment    fragment to request android permission.
     * @param permissions android permissions of Manifest.
     * @return a requestCode for use in a later onRequestPermissionsResult(int, String[], int[]) call,
     * or 0 if all permissions are already granted.
     */
    public static synchronized int requestPermissions(Fragment fragment, String[] permissions) {
        ArrayList<String> listRuntimePermission = new ArrayList<String>();
        for (String permission : permissions) {
            // fragment.getActivity() must be non-null, so the fragment has to be attached.
            if (ContextCompat.checkSelfPermission(fragment.getActivity(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                listRuntimePermission.add(permission);
            }
        }

        if (listRuntimePermission.size() == 0) {
            return 0;
        }

        int requestCode = getNewRequestCode();
        fragment.requestPermissions(
                listRuntimePermission.toArray(new String[listRuntimePermission.size()]), requestCode);
        return requestCode;
    }

    /**
     * Gets whether rationale should be shown.
     *
     * @param activity    activity to request android permission.
     * @param permissions android permissions of Manifest.
     * @return the number of not granted permissions for which a rationale should be shown.
     */
    public static int shouldShowRequestPermissionRationale(Activity activity, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        int retCount = 0;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // Only permissions that are still ungranted are counted, so a result of 0 can also
                // mean everything is already granted.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    ++retCount;
                }
            }
        }
        return retCount;
    }

    /**
     * Gets whether rationale should be shown.
     *
     * @param activity activity to request android permission.
     */
    public static boolean shouldShowRequestPermissionRationale(final Activity activity, final String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
