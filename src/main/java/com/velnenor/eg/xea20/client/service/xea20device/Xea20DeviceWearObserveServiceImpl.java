/*
 * Keeps listeners for left and right wear-state changes and routes wear queries and notifications
 * to two collaborators. A request handler serves isWearing and requestGetWearingState, and a
 * provider receives notifyWearingStateEvent. The send methods deliver to every listener in a
 * copy-on-write set, with a separate call for each side.
 */
package com.velnenor.eg.xea20.client.service.xea20device;

import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceWearObserveService;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * {@link Xea20DeviceWearObserveService} implement class. This class is simple
 * container of {@link OnWearStateChangeEventListener} and Provide Accessor for
 * listener.
 *
 * Don't hold android callback in this Class.
 *
 */
public class Xea20DeviceWearObserveServiceImpl implements Xea20DeviceWearObserveService {

    private RequestHandler mRequestHandler = null;

    private WearingStateProvider mWearingStateProvider;

    private final CopyOnWriteArraySet<OnWearStateChangeEventListener>
            mOnWearStateChangeEventListeners
            = new CopyOnWriteArraySet<>();

    @Override
    public boolean isWearing() {
        // False both when no handler is set and when the handler reports not worn.
        return mRequestHandler != null && mRequestHandler.isWearing();
    }

    @Override
    public void notifyWearingStateEvent(final boolean left, final boolean right) {
        // Without a provider the left and right flags are dropped.
        if (mWearingStateProvider != null) {
            mWearingStateProvider.notify(left, right);
        }
    }

    @Override
    public void registerListener(final OnWearStateChangeEventListener listener) {

        // Null is ignored; the set stores a listener once however often it is added.
        if (listener == null) {
            return;
        }
        this.mOnWearStateChangeEventListeners.add(listener);
    }


    @Override
    public void requestGetWearingState() {
        // Only triggers the handler; nothing is returned from here.
        if (mRequestHandler != null) {
            mRequestHandler.getWearingState();
        }
    }


    @Override
    public void sendLeftWearStateChangeEvent(final boolean worn) {
        // Iterates a snapshot, so a listener may unregister itself during the callback without
        // disturbing delivery to the others.
        for (final OnWearStateChangeEventListener listener
                : this.mOnWearStateChangeEventListeners) {
            listener.onLeftStateChanged(worn);
        }

    }

    @Override
    public void sendRightWearStateChangeEvent(final boolean worn) {
        for (final OnWearStateChangeEventListener listener
                : this.mOnWearStateChangeEventListeners) {
            listener.onRightStateChanged(worn);
        }

    }


    @Override
    public void setProvider(final WearingStateProvider provider) {
        mWearingStateProvider = provider;
    }

    @Override
    public void setRequestHandler(final RequestHandler requestHandler) {
        mRequestHandler = requestHandler;
    }

    @Override
    public void unregisterListener(final OnWearStateChangeEventListener listener) {
        // Null or absent listeners return early; for an absent listener the set stays as it was
        // either way.
        if (listener == null || !mOnWearStateChangeEventListeners.contains(listener)) {
            return;
        }
        mOnWearStateChangeEventListeners.remove(listener);
    }

}
