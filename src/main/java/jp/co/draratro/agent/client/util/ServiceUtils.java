package jp.co.draratro.agent.client.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Service utility class.
 *
 */
public final class ServiceUtils {

    private static final Logger sLogger = LoggerFactory.getLogger(ServiceUtils.class);

    private ServiceUtils() {
    }

    /**
     * Checks if the service is running.
     *
     * @param clazz       the target service class
     * @param packageName the package name of the service
     * @param context     the context used to look up the running services
     * @return is the service running
     */
    public static boolean isServiceRunning(final Class clazz, final String packageName,
            final Context context) {
        boolean isServiceRunning = false;
        // Integer.MAX_VALUE asks for every running service, so the result is not cut off by a
        // limit. Since API 26, getRunningServices reports only the caller's own services.
        final ActivityManager manager = ActivityManager.class.cast(
                context.getSystemService(Context.ACTIVITY_SERVICE));

        final List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(
                Integer.MAX_VALUE);
        for (final ActivityManager.RunningServiceInfo serviceInfo : services) {
            // Both the package name and the class name must match. A class with the same name in
            // another package does not count.
            if (packageName.equals(serviceInfo.service.getPackageName()) && clazz.getName()
                    .equals(serviceInfo.service.getClassName())) {
                isServiceRunning = true;
                break;
            }
        }

        sLogger.trace(
                "ServiceUtil#isServiceRunning() : running={}, packageName={}, clazz={}", isServiceRunning, packageName,
                clazz);
        return isServiceRunning;
    }

}
