package com.velnenor.hostapp.xea20.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.hdl.core.utils.HostAppLog;

/**
 * Provides useful functions to access Android Market.
 */
public class MarketUtil {
    /**
     * Host app log tag.
     */
    private static final Class<MarketUtil> CLASS_TAG = MarketUtil.class;

    /**
     * Start Market application for specified application.
     * @param activity activity to start Market application. If null is set, this method will return false.
     * @param packageNameForGoogleMarket package name to show the details of. If null is set, this method will return false.
     * @return true if the Market application has been launched, otherwise false.
     */
    public static boolean startMarketApp(Activity activity, String packageNameForGoogleMarket) {
        return startMarketApp(activity, packageNameForGoogleMarket, null);
    }

    /**
     * Start Market application for specified application.
     * @param activity activity to start Market application. If null is set, this method will return false.
     * @param packageNameForGoogleMarket package name to show the details of. If null is set, this method will return false.
     * @param adgroup referrer appended to the market URL if not empty
     * @return true if the Market application has been launched, otherwise false.
     */
    public static boolean startMarketApp(Activity activity, String packageNameForGoogleMarket, String adgroup) {
        //In the case of the activity or package name is invalid, this method will return false.
        if (activity != null && packageNameForGoogleMarket != null) {
            // Create uri.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            StringBuilder sb = new StringBuilder();
            sb.append("market://details?id=");
            sb.append(packageNameForGoogleMarket);
            if (!TextUtils.isEmpty(adgroup)) {
                sb.append("&referrer=");
                sb.append(adgroup);
            }
            // The adgroup is appended without encoding, so it must already be valid in a URI
            // query.
            intent.setData(Uri.parse(sb.toString()));
            // Start Google play GUI if the device has the one, and return false if the device does not.
            if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                HostAppLog.w(CLASS_TAG, "There is no application that can be resolved by 'market' scheme.");
                return false;
            } else {
                activity.startActivity(intent);
                return true;
            }
        } else {
            HostAppLog.e(CLASS_TAG, "activity or packageName are null.");
            return false;
        }
    }
}
