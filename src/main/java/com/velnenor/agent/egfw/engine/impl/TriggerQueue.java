/*
 * Queues triggers and passes each one to registered Trigger.Handler objects through the generic
 * MessageDispatcher. Each public handler is wrapped in a HandlerImpl that forwards handle calls,
 * and mMap remembers the wrapper so removeHandler can pass the same wrapper back to the
 * dispatcher. Dump output for queued messages is produced by the trigger's own dump method.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.Trigger;
import com.velnenor.agent.egfw.engine.dump.DumpSink;
import com.velnenor.agent.egfw.engine.dispatch.EventHandler;
import com.velnenor.agent.egfw.engine.dispatch.MessageDispatcher;

import java.util.HashMap;
import java.util.Map;

public class TriggerQueue extends MessageDispatcher<Trigger> implements Trigger.Dispatcher,
        Trigger.Queue {

    private static class HandlerImpl implements EventHandler<Trigger> {

        private final Trigger.Handler mHandler;

        HandlerImpl(Trigger.Handler handler) {
            mHandler = Preconditions.checkNotNull(handler);
        }

        @Override
        public void handle(Trigger trigger) {
            mHandler.handle(trigger);
        }

    }

    /**
     * Keyed by the caller's handler; each key has exactly one wrapper registered with the
     * dispatcher.
     */
    private Map<Trigger.Handler, HandlerImpl> mMap = new HashMap<Trigger.Handler, HandlerImpl>();

    public TriggerQueue(String name) {
        // The dispatcher name gets a suffix, so a queue named "main" is named "main-TriggerQueue".
        super(Preconditions.checkNotEmpty(name) + "-TriggerQueue");
    }

    @Override
    public void addHandler(Trigger.Handler handler) {
        Preconditions.checkNotNull(handler);
        // Adding the same handler twice fails here with the check's exception, before anything is
        // registered.
        Preconditions.checkArgument(!mMap.containsKey(handler));

        HandlerImpl handlerImpl = new HandlerImpl(handler);
        // The wrapper is registered before the map entry is made, so if the dispatcher throws, the
        // map stays unchanged.
        super.addHandler(handlerImpl);
        mMap.put(handler, handlerImpl);
    }

    @Override
    protected void dumpMessage(DumpSink cx, int i, Trigger message) {
        ((TriggerImpl) message).dump(cx);
    }

    @Override
    public void removeHandler(Trigger.Handler handler) {
        // Removing the entry first yields the wrapper the dispatcher knows; an unknown handler
        // gets null and an IllegalArgumentException.
        HandlerImpl handlerImpl = mMap.remove(handler);

        if (handlerImpl == null) {
            throw new IllegalArgumentException();
        }

        super.removeHandler(handlerImpl);
    }

}
