package jp.co.draratro.agent.service.accessory;

import android.os.Handler;
import android.os.HandlerThread;

import com.draratro.csx.sagent.recipe.common.api.event.Event;

import java.io.Closeable;

import org.a.Logger;
import org.a.LoggerFactory;

/**
 * Holds at most one pending event and posts itself to its own thread, where it passes the event to
 * the controller's startEvent.
 */
public final class EventDispatcher implements Closeable, Runnable {

    private final Logger mLogger = LoggerFactory.eW(getClass().getSimpleName());

    private final AgentSession.Controller listener;

    /**
     * Guarded by this object's monitor; run, removeEvent and close all lock it.
     */
    private Event mEvent;

    private final Handler mHandler;

    private final HandlerThread mHandlerThread;

    public EventDispatcher(AgentSession.Controller sagent) {
        mLogger.eS("ctor() enter");
        listener = sagent;
        mHandlerThread = new HandlerThread(getClass().getSimpleName());
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mLogger.eS("ctor() leave");
    }

    /**
     * Drops a queued run and the pending event together under the lock, so a run already waiting
     * on the lock finds null and does nothing.
     */
    public void removeEvent() {
        mLogger.eS("removeEvent() enter");
        synchronized (EventDispatcher.this) {
            mLogger.eS("removeEvent() sync");
            mHandler.removeCallbacks(this);
            mEvent = null;
        }
        mLogger.eS("removeEvent() leave");
    }

    @Override
    public void close() {
        mLogger.eS("close() enter");
        // Pending work is discarded before quitting, so quitSafely has no runnable of this object
        // left to run.
        synchronized (EventDispatcher.this) {
            mLogger.eS("close() sync");
            mHandler.removeCallbacks(this);
            mEvent = null;
        }

        mHandlerThread.quitSafely();
        try {
            mHandlerThread.join();
        } catch (InterruptedException e) {
            mLogger.eS("close() interrupted");
        }
        mLogger.eS("close() leave");
    }

    /**
     * startEvent is called while holding the lock; it only posts, so the lock is held only
     * briefly.
     */
    @Override
    public void run() {
        mLogger.eS("run() enter");
        synchronized (this) {
            mLogger.eS("run() sync");
            if (mEvent != null) {
                listener.startEvent(mEvent);
                // Cleared after dispatch so that a duplicate run delivers the event only once.
                mEvent = null;
            } else {
                mLogger.eS("run() mEvent is null then nothing to do");
            }
        }
        mLogger.eS("run() leave");
    }
}
