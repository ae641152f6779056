package jp.co.draratro.agent.client.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import jp.co.draratro.agent.client.apps.SAgentNotificationListenerService4;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the system bind the agent's notification listener again after the process started: the
 * listener component is disabled and enabled, which the system answers with a fresh bind when
 * notification access is granted.
 */
public final class NotificationBinder {

    private final Logger mLogger = LoggerFactory.getLogger(NotificationBinder.class);

    /**
     * Toggles the notification listener component so the system rebinds it.
     *
     * @param context application context
     */
    public void bindNotificationService(final Context context) {
        mLogger.debug("bindNotificationService() enter");
        final ComponentName component =
                new ComponentName(context, SAgentNotificationListenerService4.class);
        final PackageManager packageManager = context.getPackageManager();
        packageManager.setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        packageManager.setComponentEnabledSetting(component,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        mLogger.debug("bindNotificationService() leave");
    }
}
