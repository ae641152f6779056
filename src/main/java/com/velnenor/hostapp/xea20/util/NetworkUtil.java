package com.velnenor.hostapp.xea20.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Utility methods for the phone's network state.
 */
public class NetworkUtil {

    private NetworkUtil() {
        // Nothing to do.
    }

    /**
     * Returns whether the phone has a connected network now.
     *
     * @param context the calling context
     * @return true when an active network exists and is connected
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
