package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Stands in for Google Play services' {@code GoogleApiAvailability}. This build has no Play
 * services; the location stand-in works from the platform's location manager, so the services
 * count as available.
 */
public class GoogleApiAvailability {

    private static final GoogleApiAvailability sInstance = new GoogleApiAvailability();

    /**
     * Returns the shared instance.
     *
     * @return the instance
     */
    public static GoogleApiAvailability getInstance() {
        return sInstance;
    }

    /**
     * Returns whether the services can be used on this device.
     *
     * @param context a context
     * @return {@link ConnectionResult#SUCCESS}
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * Returns the name of a status code.
     *
     * @param errorCode a {@link ConnectionResult} code
     * @return its name
     */
    public String getErrorString(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                return "SUCCESS";
            case ConnectionResult.SERVICE_MISSING:
                return "SERVICE_MISSING";
            default:
                return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }

    /**
     * Shows a dialog that lets the user repair the services. The stand-in has nothing to repair,
     * so no dialog is shown.
     *
     * @param activity the activity
     * @param errorCode the status code
     * @param requestCode the request code of the repair
     * @param cancelListener told when the dialog is cancelled
     * @return false: no dialog was shown
     */
    public boolean showErrorDialogFragment(Activity activity, int errorCode, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        return false;
    }
}
