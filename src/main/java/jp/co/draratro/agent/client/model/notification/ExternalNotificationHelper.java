/*
 * Keeps a process-wide first-in-first-out queue of external notification events and hands them one
 * at a time to the DialogConductorManager. Events are accepted only while at least one listener is
 * registered. Every change in queue length is reported to listeners by posting
 * onNotificationQueueChanged onto the Handler given to setNotificationHandler; without a handler
 * nothing is posted. Callers set the handler and the manager and register a listener, then use
 * addNotificationEvent to queue and runNotificationEvent to dequeue and start each event. Queue
 * access is synchronized on the queue object itself.
 */
package jp.co.draratro.agent.client.model.notification;

import android.os.Handler;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.draratro.csx.sagent.recipe.common.api.event.Event;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import jp.co.draratro.agent.client.model.dialog.dialog_conduct.DialogConductorManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalNotificationHelper {
    /**
     * Receives the queue length after an add, a non-empty clear or a dequeue; calls arrive on the
     * notification Handler's thread.
     */
    public interface NotificationEventListener {
        void onNotificationQueueChanged(int size);
    }

    private final Logger mLogger = LoggerFactory.getLogger(ExternalNotificationHelper.class);
    /**
     * Lazily created singleton; deleteInstance resets it so the next getInstance builds a fresh
     * helper with an empty queue and no listeners.
     */
    private static ExternalNotificationHelper sInstance;

    private Handler mNotificationHandler;
    /**
     * Guarded by synchronizing on the queue itself; events leave in the order they were added.
     */
    private final Queue<Event> mNotifications = new LinkedList<>();

    private DialogConductorManager mDialogConductorManager;
    private final Set<NotificationEventListener> mNotificationEventListeners = Sets.newHashSet();

    ExternalNotificationHelper() {
    }

    static synchronized void deleteInstance() {
        sInstance = null;
    }

    public static synchronized ExternalNotificationHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ExternalNotificationHelper();
        }
        return sInstance;
    }

    /**
     * Posts one Runnable per listener, each carrying the size captured now, even if the queue
     * changes before the Runnable runs. The current handler is used, and post drops the Runnable
     * when that handler is null.
     */
    private void notifyQueueSize(final int size) {
        mLogger.trace("notifyQueueSize() : size={}", size);
        for (final NotificationEventListener listener : mNotificationEventListeners) {
            post(mNotificationHandler, new Runnable() {
                @Override
                public void run() {
                    listener.onNotificationQueueChanged(size);
                }
            });
        }
    }

    public void addNotificationEvent(Event event) {
        mLogger.trace("addNotificationEvent() : event={}", event);

        // With no listener the event is dropped before the null check, so a null event is ignored
        // here rather than rejected.
        if (mNotificationEventListeners.size() == 0) {
            mLogger.trace("addNotificationEvent() : No listener. Don't add event={}", event);
            return;
        }

        Preconditions.checkNotNull(event);
        synchronized (mNotifications) {
            mNotifications.add(event);
        }
        notifyNotificationQueueSize();
    }

    /**
     * Listeners get 0 only when something was actually removed; clearing an empty queue sends
     * nothing.
     */
    public void clearNotificationEvent() {
        boolean clear = false;
        synchronized (mNotifications) {
            if (mNotifications.size() > 0) {
                mNotifications.clear();
                clear = true;
            }
        }

        if (clear) {
            notifyQueueSize(0);
        }
    }

    public boolean isEnabled() {
        return mNotificationEventListeners.size() > 0;
    }

    /**
     * Returns without notifying when no handler is set, even if listeners exist.
     */
    public void notifyNotificationQueueSize() {
        mLogger.trace("notifyNotificationQueueSize() : mNotificationHandler={}", mNotificationHandler);
        if (mNotificationHandler == null) {
            return;
        }

        int size;
        synchronized (mNotifications) {
            size = mNotifications.size();
        }

        notifyQueueSize(size);
    }

    /**
     * Protected so a subclass can change delivery; with a null handler the Runnable is discarded.
     */
    protected void post(Handler handler, Runnable r) {
        if (handler != null) {
            handler.post(r);
        }
    }

    public void registerListener(NotificationEventListener notificationEventListener) {
        mLogger.trace("registerListener() : notificationEventListener={}", notificationEventListener);
        mNotificationEventListeners.add(notificationEventListener);
    }

    /**
     * Polls under the lock, then notifies and starts the event outside it, so listeners and the
     * manager never run while the queue is locked. An empty queue does nothing. Example: with
     * three queued events, the first is removed, listeners get 2, and the removed event is
     * started.
     */
    public void runNotificationEvent() {
        Event event = null;
        int size;
        synchronized (mNotifications) {
            event = mNotifications.poll();
            size = mNotifications.size();
        }

        mLogger.trace("runNotificationEvent() : event={}, size={}", event, size);
        if (event != null) {
            notifyQueueSize(size);

            // The manager must be set before this point. Otherwise IllegalStateException is thrown
            // after the event has already left the queue.
            Preconditions.checkState(mDialogConductorManager != null);
            mDialogConductorManager.startEvent(event);
        }
    }

    public void setDialogConductorManager(DialogConductorManager dialogConductorManager) {
        mLogger.trace("setDialogConductorManager() : dialogConductorManager={}",
                dialogConductorManager);
        mDialogConductorManager = dialogConductorManager;
    }

    public void setNotificationHandler(Handler notificationHandler) {
        mLogger.trace("setNotificationHandler() : notificationHandler={}", notificationHandler);
        mNotificationHandler = notificationHandler;
    }

    /**
     * Removing the last listener empties the queue without a size notification, in line with
     * addNotificationEvent refusing events while no one listens.
     */
    public void unregisterListener(NotificationEventListener notificationEventListener) {
        mLogger.trace("unregisterListener() : notificationEventListener={}", notificationEventListener);
        mNotificationEventListeners.remove(notificationEventListener);

        if (mNotificationEventListeners.size() == 0) {
            synchronized (mNotifications) {
                mLogger.trace("unregisterListener() : No listener. Clear notification queue");
                mNotifications.clear();
            }
        }
    }
}
