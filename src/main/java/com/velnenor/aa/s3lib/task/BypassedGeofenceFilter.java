/*
 * Passes geofence events straight to a listener without any filtering, while still acting as a
 * GeofenceFilter. The constructor builds the superclass from a fixed set of constants, then calls
 * postRestore to attach the listener and log that bypass mode is on. Fence changes and polling are
 * ignored, so only push does any work. push is gated by the pause flag and hands each non-empty
 * batch to the listener unchanged.
 */
package com.velnenor.aa.s3lib.task;

import java.io.Closeable;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Collection;

public class BypassedGeofenceFilter extends GeofenceFilter implements Closeable,Serializable{

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so a deserialized instance has no listener until postRestore runs again. Weak, so
     * the filter does not keep the listener reachable, and get() can return null once the listener
     * is collected.
     */
    private transient WeakReference<OnEventListener> listener;
    /**
     * Not transient, so a paused state survives serialization. It starts as true, so a new
     * instance forwards events at once.
     */
    private boolean started = true;

    public static GeofenceFilter newInstance(OnEventListener listener, LogWriter logger) {
        return new BypassedGeofenceFilter(listener, logger);
    }

    private BypassedGeofenceFilter(OnEventListener listener, LogWriter logger) {
        // Every argument is a fixed constant, so no caller input reaches the superclass.
        super(new boolean[] {true, true, true},
                new boolean[] {true, true, true, true},
                new float[] {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE},
                new float[] {Float.MAX_VALUE, Float.MAX_VALUE},
                1.f, 10000.f, 150.f, 150.f, 100.f,
                new float[] {0,0,0,0,0,0,0,0,0,0,0,0},
                new float[] {100,100,100,100,100,100,100,100,100,100,100,100},
                new float[] {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                             Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
                             Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE},
                new float[] {-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1},
                Float.MAX_VALUE, 0, 0, 10000.f, 100000.f,
                FilterType.Median, 60000L, 1800000L, -0.f,
                1, 0, 0, 0, 0, -1, 1, 0, 0, -1, null, null, null);
        // Called from the constructor so that a new instance gets the same listener setup and log
        // line as a restored one.
        postRestore(listener, logger);
    }

    @Override
    public void close() {
        // After close, push returns early at its null check. resume does not reattach the
        // listener; only postRestore does.
        this.listener = null;
    }

    @Override
    public boolean isResumed() {
        return this.started;
    }

    @Override
    public void resume() {
        this.started = true;
    }

    @Override
    public void pause() {
        this.started = false;
    }

    @Override
    public void poll(long time) {
    }

    @Override
    public void addFence(Fence fence, boolean postFlush) {
    }

    @Override
    public void removeFence(String id) {
    }

    @Override
    protected void postRestore(OnEventListener listener, LogWriter logger) {
        // A null listener is stored as a null field, not as a weak reference to null, and push
        // checks for it before calling get().
        this.listener = listener == null ? null : new WeakReference<OnEventListener>(listener);
        if(logger != null) {
            logger.writeLog("geofenceFilter", "bypass mode");
        }
    }

    @Override
    public long push(long time, Location location, Collection<? extends Event> events) {
        // While paused, events are dropped, not queued for later.
        if(!this.started) {
            return time;
        }
        if(events == null || events.size() == 0 || this.listener == null) {
            return time;
        }
        // The listener may already have been collected, in which case the batch is dropped
        // silently.
        OnEventListener listener = this.listener.get();
        if(listener != null) {
            listener.onEvent(time, events);
        }
        // Every path returns the input time unchanged, so push(5000, ...) returns 5000.
        return time;
    }
}
