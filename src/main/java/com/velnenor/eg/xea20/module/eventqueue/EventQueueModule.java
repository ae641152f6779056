/*
 * Keeps a one-deep queue of pending events, one slot each for geo, time, device control, activity
 * and device alert. Each Enqueue function stores a copy of its asset in its slot, replacing
 * anything already there. FireQueuedEvent broadcasts the single highest-priority filled slot per
 * call and then empties it. Clear and initialization empty every slot. All slot reads and writes
 * happen under mEventQueueLock. The asset's EventType entry names the event to broadcast and is
 * removed before the remaining entries are sent as its data.
 */
package com.velnenor.eg.xea20.module.eventqueue;

import com.velnenor.agent.asset.common.AbstractCancelableModule;
import com.velnenor.agent.egfw.spi.module.ExecutionContext;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.eg.xea20.module.BaseModule;
import com.velnenor.eg.xea20.module.util.EgfwLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Module for event queue.
 */
public class EventQueueModule extends BaseModule {
    private static final Class TAG = EventQueueModule.class;

    enum FuncType {
        EnqueueGeoEvent,
        EnqueueTimeEvent,
        EnqueueDeviceControlEvent,
        /**
         * Wear events share the device control slot, so one replaces the other and both fire at
         * device control priority.
         */
        EnqueueWearEvent,
        EnqueueActivityEvent,
        EnqueueDeviceAlertEvent,

        FireQueuedEvent,
        Clear,
    }

    /**
     * The constant asset key for EventType from this module.
     */
    private static final String KEY_EVENT_TYPE = "EventType";

    /**
     * Guards every event slot and the time-event timestamp, since functions may be executed
     * concurrently.
     */
    private final Object mEventQueueLock = new Object();

    private Map<String, Object> mGeoEventData;
    private Map<String, Object> mTimeEventData;
    private Map<String, Object> mDeviceControlEventData;
    private Map<String, Object> mActivityEventData;
    private Map<String, Object> mDeviceAlertEventData;
    /**
     * Wall-clock milliseconds of the last EnqueueTimeEvent, used to expire the time slot when
     * firing.
     */
    private long mEnqueueTimeEventTime;

    /**
     * A queued time event is fired only within 30,000 ms of being enqueued.
     */
    private static final long REMOVE_TIME_EVENT_FROM_QUEUE_TIME_MS = 30 * 1000;

    @Override
    protected void initializeModule(ModuleContext context) {
        EgfwLog.d(TAG, "initialize");
        synchronized(mEventQueueLock) {
            clear();
        }
    }

    @Override
    protected AbstractCancelableModule.FunctionResult prepareFunction(
            ExecutionContext executionContext, String functionName, Map<String, Object> asset) {
        EgfwLog.d(TAG,
                "Preparing func=" + functionName
        );
        return AbstractCancelableModule.FunctionResult.COMPLETE;
    }

    @Override
    protected AbstractCancelableModule.FunctionResult executeFunction(
            ExecutionContext executionContext, String functionName, Map<String, Object> asset) throws ModuleException {
        EgfwLog.d(TAG,
                "Executing func=" + functionName
                        + " action=" + executionContext.getActionName()
        );

        final FuncType func = FuncType.valueOf(functionName);
        synchronized(mEventQueueLock) {
            switch (func) {
                case EnqueueGeoEvent:
                    // The copy keeps the caller's asset untouched when EventType is later removed
                    // from the stored map.
                    mGeoEventData = new HashMap<>(asset);
                    break;

                case EnqueueTimeEvent:
                    mTimeEventData = new HashMap<>(asset);
                    mEnqueueTimeEventTime = System.currentTimeMillis();
                    break;

                case EnqueueWearEvent:
                case EnqueueDeviceControlEvent:
                    mDeviceControlEventData = new HashMap<>(asset);
                    break;

                case EnqueueActivityEvent:
                    mActivityEventData = new HashMap<>(asset);
                    break;

                case EnqueueDeviceAlertEvent:
                    mDeviceAlertEventData = new HashMap<>(asset);
                    break;

                case FireQueuedEvent:
                    // Only one event fires per call. For example, with device control and geo both
                    // queued, the first call fires device control and a second call is needed for
                    // geo.
                    fireQueuedEvent();
                    break;

                case Clear:
                    clear();
                    break;

                default:
                    throw new IllegalArgumentException("Should not reach here.");
            }

            return AbstractCancelableModule.FunctionResult.COMPLETE;
        }
    }

    @Override
    protected void terminateModule(ModuleContext context) {
        EgfwLog.d(TAG, "terminate");
    }

    private void clear() {
        mGeoEventData = null;
        mTimeEventData = null;
        mDeviceControlEventData = null;
        mActivityEventData = null;
        mDeviceAlertEventData = null;
    }

    private void fireQueuedEvent() throws ModuleException {
        if (mDeviceControlEventData != null) {
            // Device Control Event is the highest priority to fire
            fireQueuedEvent(mDeviceControlEventData);
            mDeviceControlEventData = null;
        } else if (mTimeEventData != null) {
            // Time Event is the second priority to fire
            final long eventTime = System.currentTimeMillis();
            // Enqueued at t=1000, a fire at t=31000 gives 30000 ≤ 30000 and sends the event, while
            // t=31001 drops it. A clock that moved backwards also drops it. The slot is emptied in
            // either case.
            if (eventTime >= mEnqueueTimeEventTime
                    && ((eventTime - mEnqueueTimeEventTime) <= REMOVE_TIME_EVENT_FROM_QUEUE_TIME_MS)) {
                fireQueuedEvent(mTimeEventData);
            }
            mTimeEventData = null;
        } else if (mActivityEventData != null) {
            // Activity Event is the third priority to fire
            fireQueuedEvent(mActivityEventData);
            mActivityEventData = null;
        } else if (mGeoEventData != null) {
            // Geo Event is the forth priority to fire
            fireQueuedEvent(mGeoEventData);
            mGeoEventData = null;
        } else if (mDeviceAlertEventData != null) {
            // Device Alert Event is the fifth priority to fire
            fireQueuedEvent(mDeviceAlertEventData);
            mDeviceAlertEventData = null;
        }
    }

    private void fireQueuedEvent(Map<String, Object> eventData) throws ModuleException {
        // The EventType value must be a String. If it is absent, a null event name is passed on to
        // fireBroadcastEvent.
        final String eventType = (String)eventData.get(KEY_EVENT_TYPE);
        eventData.remove(KEY_EVENT_TYPE);
        // A ModuleException propagates to executeFunction before the caller nulls the slot, so a
        // failed event stays queued for the next FireQueuedEvent.
        fireBroadcastEvent(eventType, eventData);
    }
}
