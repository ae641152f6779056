/*
 * Receives each posted notification and routes it to the handler registered for the source app's
 * AppItem.Type category. The constructor fills the category map once, with a single
 * DefaultNotificationHandler shared across COMM, EMAIL, SCHEDULE and OTHER. Per notification,
 * onReceiveNotification checks the global readout switch, the package name and whether the app is
 * allowed, and only then looks up a handler. Any category missing from the map also goes to the
 * shared default handler.
 */
package com.velnenor.hostapp.xea20.readout.notification;

import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.readout.ReadoutManager;
import com.velnenor.hostapp.xea20.readout.notification.NotificationReadoutSettings.AppItem;

import java.util.concurrent.ConcurrentHashMap;

/**
 * This class will receive the notification event and dispatch it to relevant handler.
 */
public class NotificationHandlerDispatcher
{

    /**
     * Interface for the delegation calls to Notification event handlers
     */
    interface EventHandler
    {
        void exec(StatusBarNotification sbn, StatusBarNotification[] activeNotifications);
    }

    private static final Class<?> LOG_TAG = NotificationHandlerDispatcher.class;

    private ReadoutManager mReadoutManager;

    private Context mContext;

    /**
     * Filled once in the constructor; all four registered categories point at the same
     * DefaultNotificationHandler instance.
     */
    private ConcurrentHashMap<AppItem.Type, EventHandler> mHandlerMap = new ConcurrentHashMap<>();

    private DefaultNotificationHandler mDefaultNotificationHandler;

    public NotificationHandlerDispatcher(final Context context, final ReadoutManager readoutManager)
    {
        super();

        mContext = context;
        mReadoutManager = readoutManager;

        setupEventHandlerList();
    }

    private void setupEventHandlerList()
    {
        mDefaultNotificationHandler = new DefaultNotificationHandler(mContext, mReadoutManager);
        mHandlerMap.put(AppItem.Type.COMM, mDefaultNotificationHandler);
        mHandlerMap.put(AppItem.Type.EMAIL, mDefaultNotificationHandler);
        mHandlerMap.put(AppItem.Type.SCHEDULE, mDefaultNotificationHandler);
        mHandlerMap.put(AppItem.Type.OTHER, mDefaultNotificationHandler);
    }

    public void onReceiveNotification(final StatusBarNotification sbn,
                                      final StatusBarNotification[] activeNotifications)
    {
        HostAppLog.d(LOG_TAG, "onReceiveNotification");

        // Read on every notification, so switching readout off takes effect from the next
        // notification without rebuilding the dispatcher.
        if (!NotificationReadoutSettings.isNotificationReadoutEnabled())
        {
            HostAppLog.d(LOG_TAG, "onReceiveNotification function disabled.");
            return;
        }

        final String sourceAppPkg = sbn.getPackageName();

        if (sourceAppPkg == null)
        {
            return;
        }

        // A null AppItem from getAllowedApp drops the notification without a log line.
        AppItem appItem = NotificationReadoutSettings.getAllowedApp(mContext, sourceAppPkg);
        if (appItem == null)
        {
            return;
        }

        // Both branches end in DefaultNotificationHandler.exec today, because the map holds only
        // that handler and the fallback uses the same instance.
        EventHandler handler = mHandlerMap.get(appItem.mType);
        if (handler == null)
        {
            // call default if not registered
            mDefaultNotificationHandler.exec(sbn, activeNotifications);
        }
        else
        {
            handler.exec(sbn, activeNotifications);
        }
    }
}
