/*
 * Tracks the notifications currently known on the phone and forwards each newly posted one to the
 * handler dispatcher, together with a snapshot of the ones already seen. initialize loads the
 * readout settings, attaches the listener, registers the receiver and seeds the set with
 * notifications the receiver already holds. The set keeps one entry per package, tag and id, and
 * entries posted more than a minute ago are pruned after each start or post event. A stop event
 * empties the set, and dispose unregisters both the receiver and the listener.
 */
package com.velnenor.hostapp.xea20.readout.notification;

import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.support.v4.b.k;

import com.velnenor.eg.xea20.client.notificationcapturer.NotificationCapturerReceiverExt;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hostapp.xea20.readout.ReadoutManager;
import com.velnenor.hostapp.xea20.readout.ReadoutModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;

public class NotificationReadoutModule implements ReadoutModule {

    private static final Class<?> LOG_TAG = NotificationReadoutModule.class;

    public static final String MODULE_NAME = "NotificationReadoutModule";

    private Context mContext;

    private ReadoutManager mReadoutManager;

    private NotificationCapturerReceiverExt mNotificationReceiver;

    private NotificationHandlerDispatcher mNotificationHandlerDispatcher;

    /**
     * Recent notifications, deduplicated by package, tag and id, handed to the dispatcher as
     * context for each new post.
     */
    private StatusBarNotificationSet mStatusBarNotificationSet = new StatusBarNotificationSet();

    public NotificationReadoutModule(Context context, ReadoutManager manager) {
        mContext = context;
        mReadoutManager = manager;
        mNotificationHandlerDispatcher =
                new NotificationHandlerDispatcher(context, mReadoutManager);
    }

    @Override
    public void initialize() {
        HostAppLog.d(LOG_TAG, "initialize");

        // Load settings
        NotificationReadoutSettings.load(mContext);

        mNotificationReceiver = new NotificationCapturerReceiverExt();
        mNotificationReceiver.registerListener(mNotificationListener);
        // The listener is attached before the receiver is registered, so broadcasts arriving right
        // after registration already reach mNotificationListener.
        k.e(mContext).a(mNotificationReceiver,
                NotificationCapturerReceiverExt.createIntentFilter());

        StatusBarNotification[] initial = mNotificationReceiver.getNotifications();
        // Goes through add, so duplicates in the initial array collapse to their last occurrence.
        mStatusBarNotificationSet.addAll(Arrays.asList(initial));
    }

    @Override
    public void dispose() {
        HostAppLog.d(LOG_TAG, "dispose");
        // The null check lets dispose run safely even when initialize never ran.
        if (mNotificationReceiver != null) {
            k.e(mContext).unregisterReceiver(mNotificationReceiver);
            mNotificationReceiver.unregisterListener(mNotificationListener);
        }
    }

    @Override
    public void resume() {
        HostAppLog.d(LOG_TAG, "resume");
    }

    @Override
    public void pause() {
        HostAppLog.d(LOG_TAG, "pause");
    }

    private NotificationCapturerReceiverExt.Listener mNotificationListener =
            new NotificationCapturerReceiverExt.Listener() {

                @Override
                public void onNotificationStarted(StatusBarNotification[] initial) {
                    if (initial != null) {
                        HostAppLog.d(LOG_TAG, "onNotificationStarted initial cnt:"
                                + initial.length);
                        mStatusBarNotificationSet.addAll(Arrays.asList(initial));
                        cleanOldNotifications();
                    } else {
                        HostAppLog.d(LOG_TAG, "onNotificationStarted initial items is null");
                    }
                }

                @Override
                public void onNotificationStopped() {
                    HostAppLog.d(LOG_TAG, "onNotificationStopped");
                    mStatusBarNotificationSet.clear();
                }

                @Override
                public void onNotificationPosted(StatusBarNotification sbn) {
                    // The snapshot is taken before sbn is added, so the dispatcher sees only
                    // earlier notifications, including any older entry with the same key that sbn
                    // is about to replace.
                    StatusBarNotification[] sbnList =
                            mStatusBarNotificationSet.getStatusBarNotifications();
                    HostAppLog.d(LOG_TAG, "onNotificationPosted "
                            + debugSbnString(sbn) + " sbnCnt:"
                            + mStatusBarNotificationSet.size());

                    mNotificationHandlerDispatcher.onReceiveNotification(
                            sbn,
                            sbnList);
                    // After dispatch, add replaces any entry with the same key, then entries older
                    // than a minute are pruned.
                    mStatusBarNotificationSet.add(sbn);
                    cleanOldNotifications();
                }

                @Override
                public void onNotificationRemoved(StatusBarNotification sbn) {
                    // The set is left unchanged; removed notifications only age out through
                    // cleanOldNotifications or are dropped when capture stops.
                    HostAppLog.d(LOG_TAG, "onNotificationRemoved "
                            + debugSbnString(sbn) + " sbnCnt:"
                            + mStatusBarNotificationSet.size());
                }
            };

    private String debugSbnString(StatusBarNotification sbn) {
        if (sbn == null) {
            return "null";
        } else {
            return sbn.getPackageName();
        }
    }

    private void cleanOldNotifications() {
        // 60 * 1000 = 60000 ms, compared against each notification's post time.
        mStatusBarNotificationSet.removeOldItems(60 * 1000);
    }

    private final class StatusBarNotificationSet {

        private CopyOnWriteArraySet<StatusBarNotification> mSet =
                new CopyOnWriteArraySet<StatusBarNotification>();

        /**
         * Root StatusBarNotification equals method, it does not have postTime.
         */
        private boolean equalStatusBarNotification(StatusBarNotification a,
                StatusBarNotification b) {
            // Objects.equals lets two null tags match, so untagged notifications with the same id
            // and package count as the same notification.
            if (Objects.equals(a.getTag(), b.getTag()) && a.getId() == b.getId()
                    && Objects.equals(a.getPackageName(), b.getPackageName())) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Replacing a matching entry keeps at most one entry per key with the newest post time;
         * CopyOnWriteArraySet iterates over a snapshot, so removing during the loop does not
         * throw.
         */
        public void add(StatusBarNotification sbn) {
            for (StatusBarNotification old : mSet) {
                if (equalStatusBarNotification(old, sbn)) {
                    mSet.remove(old);
                    mSet.add(sbn);
                    return;
                }
            }
            mSet.add(sbn);
        }

        public void addAll(Collection<StatusBarNotification> initial) {
            for (StatusBarNotification sbn : initial) {
                add(sbn);
            }
        }

        /**
         * Matches are collected first and removed afterwards, removing every entry that shares the
         * key.
         */
        public void remove(StatusBarNotification sbn) {
            List<StatusBarNotification> del = new ArrayList<StatusBarNotification>();
            for (StatusBarNotification old : mSet) {
                if (equalStatusBarNotification(old, sbn)) {
                    del.add(old);
                }
            }
            if (!del.isEmpty()) {
                for (StatusBarNotification remove : del) {
                    mSet.remove(remove);
                }
            }
        }

        public void clear() {
            mSet.clear();
        }

        public StatusBarNotification[] getStatusBarNotifications() {
            // Returns a new array, so callers can keep it while the set changes.
            StatusBarNotification[] r = mSet.toArray(new StatusBarNotification[mSet.size()]);
            return r;
        }

        /**
         * Remove old notifications.
         */
        public void removeOldItems(long systemTimeDuration) {
            // Example: an entry posted 70000 ms ago gives 70000 > 60000 and is removed, while one
            // exactly 60000 ms old is kept; removing through mSet is allowed because the iterator
            // walks a snapshot.
            long current = System.currentTimeMillis();
            Iterator<StatusBarNotification> i = mSet.iterator();
            while (i.hasNext()) {
                StatusBarNotification sbnj = i.next();
                long postTime = sbnj.getPostTime();
                if (current - postTime > systemTimeDuration) {
                    mSet.remove(sbnj);
                }
            }
        }

        public int size() {
            int s;
            // Returns 0 when mSet is null; otherwise the current element count.
            if (mSet == null) {
                s = 0;
            } else {
                s = mSet.size();
            }
            return s;
        }
    }



}
