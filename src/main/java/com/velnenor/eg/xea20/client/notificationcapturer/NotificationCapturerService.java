/*
 * A notification listener service that keeps a cache of the current status bar notifications,
 * identified by tag, id and package, and after each post or removal broadcasts the whole cache
 * locally through NotificationCapturerReceiver. It also passes posted and removed notifications to
 * the application's notification controller, and it follows the first active media session,
 * forwarding metadata and playback changes to a MediaNotificationUpdater. onCreate sets up the
 * controller, the updater and the session listener only when the application context is a
 * ClientApplication. The cache is filled from getActiveNotifications once per listener connection
 * and cleared on disconnect and on destroy.
 */
package com.velnenor.eg.xea20.client.notificationcapturer;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.preference.PreferenceManager;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.velnenor.eg.xea20.client.util.PlatformServiceUtil;
import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceWearObserveService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;

import jp.co.draratro.agent.client.apps.AppComponent;
import jp.co.draratro.agent.client.apps.ClientApplication;
import jp.co.draratro.agent.client.apps.MediaNotificationUpdater;
import jp.co.draratro.agent.client.controller.ControllerRegistry;
import jp.co.draratro.agent.client.controller.NotificationController2;
import jp.co.draratro.agent.client.model.notification.statusbar.StatusBarNotificationObject;

/**
 * A NotificationListenerService to receive Media Session tracking information.
 *
 * This receives media metadata/status information using {@link MediaSessionManager}.
 */
public class NotificationCapturerService extends NotificationListenerService
        implements
        MediaSessionManager.OnActiveSessionsChangedListener,
        AppComponent {

    private static final Class CLASS_TAG = NotificationCapturerService.class;

    /**
     * Cached notifications.
     */
    private final StatusBarNotificationSet mStatusBarNotifications = new StatusBarNotificationSet();

    /** Whether Initialized */
    private boolean mIsInitialized;

    /**
     * The one session controller whose callbacks are registered now; each switch unregisters the
     * previous controller first.
     */
    private MediaController mMediaController;
    /**
     * Stays null when onCreate does not find a ClientApplication; posts and removals then update
     * only the cache.
     */
    private NotificationController2 mNotificationController;
    /**
     * Set in onCreate before the session listener is added, so by the time mCallback can be
     * registered on a controller it is already non-null.
     */
    private MediaNotificationUpdater mMediaService;

    /**
     * A single callback instance, so it can be unregistered from whichever controller it was
     * registered on.
     */
    private final MediaController.Callback mCallback = new MediaController.Callback() {
        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            EgfwLog.d(CLASS_TAG, "onSessionDestroyed");
            // Unregisters and drops the controller, so onDestroy and the next session change do
            // not unregister it a second time.
            if (mMediaController != null) {
                mMediaController.unregisterCallback(mCallback);
                mMediaController = null;
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadata metadata) {
            EgfwLog.d(CLASS_TAG, "onMetadataChanged");
            mMediaService.updateMetadata(metadata);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackState state) {
            EgfwLog.d(CLASS_TAG, "onPlaybackStateChanged");
            mMediaService.updatePlaybackState(state);
        }
    };

    /**
     * Set of {@link StatusBarNotification}
     */
    private final class StatusBarNotificationSet {
        /**
         * Iteration runs over a snapshot of a copy-on-write set, so elements can be removed inside
         * the loops below and other callbacks can read it while it changes.
         */
        private CopyOnWriteArraySet<StatusBarNotification> mSet =
                new CopyOnWriteArraySet<>();

        /**
         * Two notifications count as the same when tag, id and package name match; Objects.equals
         * lets null tags match. Example: two posts with package p, id 5 and a null tag are the
         * same notification.
         */
        private boolean
        equalStatusBarNotification(
                final StatusBarNotification statusBarNotification1,
                final StatusBarNotification statusBarNotification2
        ) {
            return (
                    Objects.equals(statusBarNotification1.getTag(),
                            statusBarNotification2.getTag())
                            && statusBarNotification1.getId() == statusBarNotification2.getId()
                            && Objects.equals(statusBarNotification1.getPackageName(),
                            statusBarNotification2.getPackageName()));
        }

        /**
         * Replaces the cached entry instead of keeping both, so an updated notification stays
         * cached once, holding the newest object; because each add keeps at most one match, the
         * loop stops at the first.
         */
        public void add(final StatusBarNotification statusBarNotification) {
            for (StatusBarNotification notification : mSet) {
                if (equalStatusBarNotification(notification, statusBarNotification)) {
                    mSet.remove(notification);
                    break;
                }
            }
            mSet.add(statusBarNotification);
        }

        public void addAll(final Collection<StatusBarNotification> c) {
            for (StatusBarNotification statusBarNotification : c) {
                add(statusBarNotification);
            }
        }

        public void clear() {
            mSet.clear();
        }

        /**
         * Returns a new array each time; an empty cache gives a zero-length array.
         */
        public StatusBarNotification[] getStatusBarNotifications() {
            return mSet.toArray(new StatusBarNotification[mSet.size()]);
        }

        /**
         * Matches are collected first and removed afterwards; when nothing matches, the set is
         * left untouched.
         */
        public void remove(final StatusBarNotification statusBarNotification) {
            final List<StatusBarNotification> removes = new ArrayList<>();
            for (StatusBarNotification notification : mSet) {
                if (equalStatusBarNotification(notification, statusBarNotification)) {
                    removes.add(notification);
                }
            }
            if (removes.isEmpty()) {
                return;
            }
            for (StatusBarNotification notification : removes) {
                mSet.remove(notification);
            }
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate() {
        EgfwLog.d(CLASS_TAG, "onCreate");
        super.onCreate();

        // Without a ClientApplication no controller, updater or session listener is set up; the
        // notification cache still works.
        if (!(getApplicationContext() instanceof ClientApplication)) {
            EgfwLog.e(CLASS_TAG, "Failed to start MediaSessionManager : "
                    + "context is not ClientApplication");
            return;
        }

        // start MediaNotification Updater
        final ClientApplication clientApplication = ClientApplication.class
                .cast(getApplicationContext());
        // Registers this service with the application, then takes its notification controller,
        // cast to NotificationController2.
        mNotificationController = (NotificationController2) clientApplication.register(this)
                .getController(ControllerRegistry.ControllerType.NOTIFICATION);
        final MediaNotificationUpdater mediaNotificationUpdater = new MediaNotificationUpdater();
        mMediaService = mediaNotificationUpdater;
        // The updater is started before the session listener is added, so it is ready for the
        // first callbacks.
        mMediaService.start(mNotificationController);

        final MediaSessionManager mediaSessionManager =(MediaSessionManager) getSystemService
                (Context.MEDIA_SESSION_SERVICE);
        // The listener is tied to this service's own component, and MediaSessionManager checks
        // that component's notification access; without that access it throws SecurityException.
        final ComponentName compName = new ComponentName(getApplicationContext().getPackageName(),
                NotificationCapturerService.class.getName());
        try {
            mediaSessionManager.addOnActiveSessionsChangedListener(this, compName);
        } catch (SecurityException se) {
            EgfwLog.d(CLASS_TAG, "Failed to start MediaSessionManager : " + se.getMessage());
            // A best-effort cleanup after a failed registration; any exception from it is ignored.
            try {
                mediaSessionManager.removeOnActiveSessionsChangedListener(this);
            } catch (Exception e) {
                //Ignore
            }
        }
    }

    /**
     * Called when this service is killed.
     *
     * 1) Destroy the media notification updater.
     * 2) Unregister the media controller callback and nullanize mediaController.
     * 3) Clear statusBarNotifications.
     */
    @Override
    public void onDestroy() {
        EgfwLog.d(CLASS_TAG, "onDestroy");
        // Removes the session listener before the updater is destroyed and the controller is
        // released.
        final MediaSessionManager mediaSessionManager = (MediaSessionManager) getSystemService(
                Context.MEDIA_SESSION_SERVICE);
        if (mediaSessionManager != null) {
            mediaSessionManager.removeOnActiveSessionsChangedListener(this);
        }
        if (mMediaService != null) {
            mMediaService.onDestroy();
        }
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mCallback);
            mMediaController = null;
        }
        // Empties the cache; the flag that controls refilling it is reset only in
        // onListenerDisconnected.
        mStatusBarNotifications.clear();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // Fills the cache from the notifications already showing when the listener connects.
        getActiveNotificationsSafely();
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        // Clearing the flag together with the cache makes the next connection or event refill it.
        mStatusBarNotifications.clear();
        mIsInitialized = false;
    }

    @SuppressWarnings("deprecation")
    private void getActiveNotificationsSafely() {
        // The cache is filled once per connection; later updates come from individual post and
        // remove events.
        if (mIsInitialized) {
            return;
        }
        try {
            // When the listener is not connected this can throw SecurityException; the flag then
            // stays false and the next call tries again.
            StatusBarNotification[] statusBarNotifications = getActiveNotifications();
            if (statusBarNotifications != null) {
                // Added one by one through the cache's add, so notifications with the same tag, id
                // and package leave a single entry.
                mStatusBarNotifications.addAll(Arrays.asList(statusBarNotifications.clone()));
            }
            mIsInitialized = true;
        } catch (SecurityException e) {
            EgfwLog.e(CLASS_TAG, "Got an unexpected exception", e);
        }
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The preference is read again on every post, so a change to it applies from the next
        // notification.
        final boolean setupInProgress = PreferenceManager.getDefaultSharedPreferences(
                getApplicationContext()).getBoolean(
                "voiceAssistantSetupProgressPref", false);
        EgfwLog.d(CLASS_TAG, "onNotificationPosted");

        // While the preference is false, a posted notification is neither cached, forwarded nor
        // broadcast.
        if (!setupInProgress) {
            return;
        }

        // Fills the cache first if needed, so the broadcast below carries every active
        // notification and not only this one.
        getActiveNotificationsSafely();

        // Posts go to the controller only while the device reports it is being worn; the cache and
        // broadcast below are updated either way.
        if (mNotificationController != null && isWearing()) {
            final String applicationName = getApplicationName(sbn.getPackageName());
            final StatusBarNotificationObject notificationObject = new StatusBarNotificationObject(sbn,
                    applicationName);
            mNotificationController.add(notificationObject);
        }
        mStatusBarNotifications.add(sbn);
        // Sends the whole cache, not just the new notification, so receivers replace their copy
        // each time.
        NotificationCapturerReceiver.sendNotifications(this,
                mStatusBarNotifications.getStatusBarNotifications());

    }

    /**
     * The status bar notifications this service holds now.
     *
     * @return a copy of the cached notifications.
     */
    public StatusBarNotification[] getNotifications() {
        return mStatusBarNotifications.getStatusBarNotifications();
    }

    private boolean isWearing() {
        // Counts as not worn when the platform service cannot be obtained.
        final Xea20DeviceWearObserveService wearObserveService =
                PlatformServiceUtil.getPlatformService(
                this, Xea20DeviceWearObserveService.class);

        boolean isWearing = false;
        if (wearObserveService != null) {
            isWearing = wearObserveService.isWearing();
        }
        return isWearing;
    }

    @Override
    public void onNotificationRemoved(final StatusBarNotification sbn) {
        EgfwLog.d(CLASS_TAG, "onNotificationRemoved");
        // A notification without a package name is ignored, as both the controller lookup and the
        // cache compare by package.
        if (sbn == null || (sbn.getPackageName() == null)) {
            return;
        }

        getActiveNotificationsSafely();

        // Unlike posting, deletion is sent to the controller whether or not the device is worn.
        if (mNotificationController != null) {
            final String applicationName = getApplicationName(sbn.getPackageName());
            final StatusBarNotificationObject notificationObject = new StatusBarNotificationObject(sbn,
                    applicationName);
            mNotificationController.delete(notificationObject);
        }
        // Removes by tag, id and package, so the cached entry goes even when it is a different
        // object than sbn.
        mStatusBarNotifications.remove(sbn);
        NotificationCapturerReceiver.sendNotifications(this,
                mStatusBarNotifications.getStatusBarNotifications());

    }

    private String getApplicationName(String packageName) {
        final PackageManager pm = getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // no-op
        }
        // An uninstalled or unknown package falls back to "(unknown)" and does not fail.
        return ai != null ? pm.getApplicationLabel(ai).toString() : "(unknown)";
    }

    /**
     * Called when the active sessions are changed.
     *
     * If the active sessions are not empty, track the first session's
     * MediaController.
     *
     * @param mediaControllerList controllers of the active sessions.
     */
    @Override
    public void onActiveSessionsChanged(
            List<MediaController> mediaControllerList) {

        EgfwLog.d(CLASS_TAG, "sessions changed");
        // A null or empty list keeps the current controller and its callback as they are.
        if (mediaControllerList == null || mediaControllerList.isEmpty()) {
            return;
        }
        // The old controller is unregistered first, so mCallback stays registered on at most one
        // controller.
        if (mMediaController != null) {
            mMediaController.unregisterCallback(mCallback);
        }
        // Only the first active session is followed; any other sessions are ignored.
        mMediaController = mediaControllerList.get(0);
        if (mMediaController != null) {
            mMediaController.registerCallback(mCallback);
        }
    }

}
