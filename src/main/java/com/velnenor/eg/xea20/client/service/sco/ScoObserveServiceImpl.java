/*
 * Relays SCO state changes from a single RequestHandler to any number of registered
 * ScoStateListeners. One internal listener is attached to the current handler and forwards each
 * event to every listener in a copy-on-write set. setRequestHandler swaps the source, and
 * getOtherAppUseSco asks the current handler, answering false when none is set.
 */
package com.velnenor.eg.xea20.client.service.sco;

import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.sco.ScoObserveService;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Relays SCO state changes reported by the {@link RequestHandler} to the
 * registered {@link ScoStateListener}s.
 */
public class ScoObserveServiceImpl implements ScoObserveService {

    private static final Class<?> CLASS_TAG = ScoObserveServiceImpl.class;

    /**
     * Copy-on-write iteration lets listeners be added or removed while an event is being
     * forwarded. Adding the same listener twice has no effect.
     */
    private final CopyOnWriteArraySet<ScoStateListener> mScoStateListenerList =
            new CopyOnWriteArraySet<ScoStateListener>();

    private RequestHandler mRequestHandler = null;

    private ScoStateListener mScoStateListener = new ScoStateListener() {
        @Override
        public void onScoStateChanged(ScoState state, boolean isUsed) {
            EgfwLog.d(CLASS_TAG, "onScoStateChanged state:" + state + " byOther:" + isUsed);
            for (ScoStateListener listener : mScoStateListenerList) {
                listener.onScoStateChanged(state, isUsed);
            }
        }
    };

    /*
     * Gets state of sco using
     */
    @Override
    public boolean getOtherAppUseSco() {
        return (mRequestHandler != null ? mRequestHandler.getOtherAppUseSco() : false);
    }

    /*
     * Registers listener
     */
    @Override
    public void registerStateListener(ScoStateListener listener) {
        mScoStateListenerList.add(listener);
    }

    /*
     * Sets the RequestHandler that reports whether sco is used by other apps.
     */
    @Override
    public void setRequestHandler(RequestHandler requestHandler) {
        EgfwLog.d(CLASS_TAG, "setRequestHandler");
        RequestHandler oldRequestHandler = mRequestHandler;
        mRequestHandler = requestHandler;
        if (mRequestHandler == null) {
            if (oldRequestHandler != null) {
                // The previous handler is unregistered only on this path, where the handler is
                // being cleared to null.
                oldRequestHandler.unregisterStateListener(mScoStateListener);
            }
        } else {
            // The same mScoStateListener instance is registered with every handler, so all events
            // pass through one fan-out loop.
            mRequestHandler.registerStateListener(mScoStateListener);
        }
    }

    /*
     * Unregisters listener
     */
    @Override
    public void unregisterStateListener(ScoStateListener listener) {
        mScoStateListenerList.remove(listener);
    }
}
