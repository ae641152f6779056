/*
 * Looks up a platform service through the "egfw_client" system service of the application context.
 * It returns null instead of failing when the context, the class or the controller is missing, or
 * when the controller throws IllegalStateException.
 */
package com.velnenor.eg.xea20.client.util;

import android.content.Context;

import com.velnenor.eg.xea20.client.EgfwClientController;

public class PlatformServiceUtil {
    private static <T> T getFeature(String featureName, Context context) {
        T feature;
        // The cast is unchecked, so a mismatched type only fails where the caller assigns the
        // result.
        feature = (T) context.getApplicationContext().getSystemService(featureName);
        return feature;
    }

    public static <T> T getPlatformService(Context context, Class<T> platformServiceClass) {
        if (context == null) {
            return null;
        }

        if (platformServiceClass == null) {
            return null;
        }

        EgfwClientController egfwClientController = PlatformServiceUtil.<EgfwClientController>getFeature("egfw_client", context);
        if (egfwClientController == null) {
            return null;
        }

        try {
            return egfwClientController.findRegisteredPlatformService(platformServiceClass);
        } catch (IllegalStateException e) {
            return null;
        }
    }
}
