/*
 * Filters one incoming status-bar notification and, if it passes, hands a readout event to the
 * ReadoutManager. exec builds a fresh NotificationAnalyzer for each call. It first asks whether
 * the notification is a privacy target, then converts it, using the list of currently active
 * notifications, into a NotificationMessageItem. A null item, or one whose name and body are both
 * empty, ends the flow quietly with a debug log. Whether privacy protection applies is decided by
 * a protected hook that subclasses can override.
 */
package com.velnenor.hostapp.xea20.readout.notification;

import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.readout.ReadoutManager;

import java.util.Arrays;

public class DefaultNotificationHandler implements NotificationHandlerDispatcher.EventHandler
{
    private static final Class<?> LOG_TAG = DefaultNotificationHandler.class;

    private Context mContext;

    private ReadoutManager mReadoutManager;

    public DefaultNotificationHandler(final Context context, final ReadoutManager readoutManager)
    {
        super();

        mContext = context;
        mReadoutManager = readoutManager;
    }

    private String getSbnDebugString(final StatusBarNotification sbn)
    {
        StatusBarNotificationObj obj = new StatusBarNotificationObj(sbn,
                                                                    NotifUtil.getAppName(mContext, sbn));
        return sbn.getPackageName() + " title:" + obj.getTitle();
    }

    @Override
    public void exec(final StatusBarNotification sbn,
                     final StatusBarNotification[] activeNotifications)
    {
        HostAppLog.d(LOG_TAG, "exec " + getSbnDebugString(sbn));

        // Returns before any analysis when there is no Notification payload, because the analyzer
        // and the message extraction read fields of the Notification.
        if (sbn == null || sbn.getNotification() == null)
        {
            return;
        }

        NotificationAnalyzer analyzer = new NotificationAnalyzer(mContext);
        // Both conditions must hold to drop the notification. The base isEnablePrivacyProtection
        // returns false, so this check only blocks in a subclass that overrides it; every package
        // except the NewsSuite one counts as a target.
        if (analyzer.isPrivacyProtectionTarget(sbn) && isEnablePrivacyProtection())
        {
            HostAppLog.d(LOG_TAG, "exec do not read out, isPrivacyProtectionTarget");
            return;
        }

        NotificationMessageItem msgItem = analyzer.getMessageObject(sbn,
                                                                    Arrays.asList(
                                                                                         activeNotifications));
        if (msgItem == null)
        {
            HostAppLog.d(LOG_TAG, "exec do not read out, msgItem is null");
            return;
        }

        String name = msgItem.getName();
        String body = msgItem.getBody();
        // Drops the item only when name and body are both null or empty. For example, name "" with
        // body "Hi" is still read out.
        boolean isEmptyDisplay = (name == null || name.isEmpty()) &&
                                 (body == null || body.isEmpty());
        if (isEmptyDisplay)
        {
            HostAppLog.d(LOG_TAG, "exec do not read out, empty");
            return;
        }

        NotificationReadoutEvent event =
            new NotificationReadoutEvent(sbn, msgItem);
        mReadoutManager.fireEvent(event);
    }

    /*
     * enable:  i.e. privacy protection mode
     * disable: i.e. without privacy protection
     */
    protected boolean isEnablePrivacyProtection()
    {
        return false;
    }
}
