/*
 * Listens for status bar notifications and media remote-control updates. onCreate registers the
 * service with ClientApplication, takes the NOTIFICATION controller as a NotificationController2,
 * and builds a RemoteControlDelegate attached to that controller. Each RemoteController callback
 * is passed unchanged to the delegate. Posted and removed notifications are logged through
 * NotificationDumper and passed to the controller as StatusBarNotificationObjects that carry the
 * app label.
 */
package jp.co.draratro.agent.client.apps;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RemoteController;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.NotificationController2;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Notification listener service that forwards status bar notifications and remote control updates.
 */
public class SAgentNotificationListenerService4 extends NotificationListenerService implements RemoteController.OnClientUpdateListener, AppComponent {
    private final Logger mLogger = LoggerFactory.getLogger(SAgentNotificationListenerService4.class);
    private NotificationController2 mNotificationController;
    private RemoteControlDelegate remoteControlDelegate;

    /**
     * Looks up the label for the given package name; an unknown package leaves applicationInfo
     * null and yields "(unknown)".
     */
    private String getApplicationName(String fqcn) {
        PackageManager packageManager = getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(fqcn, 0);
        } catch (PackageManager.NameNotFoundException nex) {
        }
        final String appName = (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : "(unknown)");
        return appName;
    }

    @Override
    public void onClientChange(boolean clearing) {
        // Like every RemoteController callback here, this relies on onCreate having built the
        // delegate.
        remoteControlDelegate.onClientChange(clearing);
    }

    @Override
    public void onClientMetadataUpdate(RemoteController.MetadataEditor metadataEditor) {
        remoteControlDelegate.onClientMetadataUpdate(metadataEditor);
    }

    @Override
    public void onClientPlaybackStateUpdate(int state) {
        remoteControlDelegate.onClientPlaybackStateUpdate(state);
    }

    @Override
    public void onClientPlaybackStateUpdate(int state, long stateChangeTimeMs, long currentPosMs, float speed) {
        remoteControlDelegate.onClientPlaybackStateUpdate(state, stateChangeTimeMs, currentPosMs, speed);
    }

    @Override
    public void onClientTransportControlUpdate(int transportControlFlags) {
        remoteControlDelegate.onClientTransportControlUpdate(transportControlFlags);
    }

    @Override
    public void onCreate() {
        mLogger.debug("onCreate");
        AppController appController = ClientApplication.class.cast(getApplicationContext()).register(this);
        // The NOTIFICATION entry must be a NotificationController2; any other type fails here with
        // ClassCastException.
        mNotificationController =  (NotificationController2) appController.getController(ControllerRegistry.ControllerType.NOTIFICATION);

        // The service is passed as both constructor arguments, and the delegate is then given the
        // notification controller it reports to.
        remoteControlDelegate = new RemoteControlDelegate(this, this);
        remoteControlDelegate.attachNotificationController(mNotificationController);
    }

    @Override
    public void onDestroy() {
        mLogger.debug("onDestroy");
        // Only the delegate is cleaned up here; the notification controller belongs to the shared
        // AppController.
        remoteControlDelegate.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        mLogger.debug("onNotificationPosted");
        NotificationDumper.dumpStatusBarNotification(sbn, mLogger);
        // Each posted notification is sent with its package's current label, looked up on every
        // call.
        mNotificationController.add(new StatusBarNotificationObject(sbn, getApplicationName(sbn.getPackageName())));
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        mLogger.debug("onNotificationRemoved");
        // Removals with no notification or no package name are dropped before the label lookup and
        // the controller call.
        if (sbn == null || sbn.getPackageName() == null) {
            return;
        }
        NotificationDumper.dumpStatusBarNotification(sbn, mLogger);
        // The removed entry is built the same way as in onNotificationPosted, from the
        // notification and its package label.
        mNotificationController.delete(new StatusBarNotificationObject(sbn, getApplicationName(sbn.getPackageName())));
    }

}
