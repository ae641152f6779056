/*
 * Delivers at most one pending Event to an AgentSession.Controller on a dedicated HandlerThread.
 * The dispatcher itself is the Runnable posted to its handler, and run() passes the pending event
 * to startEvent and then clears it. The event field is guarded by the object's monitor, so
 * removeEvent() and close() can drop queued run callbacks and the pending event without racing
 * run(). close() also stops the looper and waits for the thread to end.
 */
package jp.co.draratro.agent.service.accessory;

import android.os.Handler;
import android.os.HandlerThread;

import com.draratro.csx.sagent.recipe.common.api.event.Event;

import java.io.Closeable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EventDispatcher implements Closeable, Runnable {

    private final Logger mLogger = LoggerFactory.getLogger(getClass().getSimpleName());

    private final AgentSession.Controller listener;

    private Event mEvent;

    private final Handler mHandler;

    private final HandlerThread mHandlerThread;

    /**
     * The thread is started before the Handler is built because HandlerThread.getLooper() returns
     * a looper only once the thread has started.
     */
    public EventDispatcher(AgentSession.Controller sagent) {
        mLogger.debug("ctor() enter");
        listener = sagent;
        mHandlerThread = new HandlerThread(getClass().getSimpleName());
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mLogger.debug("ctor() leave");
    }

    public void removeEvent() {
        mLogger.debug("removeEvent() enter");
        synchronized (EventDispatcher.this) {
            mLogger.debug("removeEvent() sync");
            mHandler.removeCallbacks(this);
            mEvent = null;
        }
        mLogger.debug("removeEvent() leave");
    }

    @Override
    public void close() {
        mLogger.debug("close() enter");
        synchronized (EventDispatcher.this) {
            mLogger.debug("close() sync");
            mHandler.removeCallbacks(this);
            mEvent = null;
        }

        mHandlerThread.quitSafely();
        try {
            mHandlerThread.join();
        } catch (InterruptedException e) {
            mLogger.debug("close() interrupted");
        }
        mLogger.debug("close() leave");
    }

    @Override
    public void run() {
        mLogger.debug("run() enter");
        // This is the same monitor as the EventDispatcher.this blocks, so removeEvent() or close()
        // either finishes before this check or waits until the event has been handed over and
        // cleared.
        synchronized (this) {
            mLogger.debug("run() sync");
            if (mEvent != null) {
                listener.startEvent(mEvent);
                mEvent = null;
            } else {
                mLogger.debug("run() mEvent is null then nothing to do");
            }
        }
        mLogger.debug("run() leave");
    }
}
