/*
 * Relays connection state changes from a request handler to registered listeners and answers state
 * queries through that handler. setRequestHandler hooks a single forwarding listener into the
 * handler. That listener logs each change and passes it to every listener in a copy-on-write set,
 * which ignores duplicates and lets listeners register or unregister while an event is being
 * delivered.
 */
package com.velnenor.eg.xea20.client.service.xea20device;

import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceConnectObserveService;

import java.util.concurrent.CopyOnWriteArraySet;

public class Xea20DeviceConnectObserveServiceImpl implements Xea20DeviceConnectObserveService {

    private static final Class<?> CLASS_TAG = Xea20DeviceConnectObserveServiceImpl.class;

    private final CopyOnWriteArraySet<ConnectionStateChangedListener>
            mConnectionStateChangedListeners
            = new CopyOnWriteArraySet<>();

    /**
     * The one listener attached to the handler; reusing this same instance is what lets a later
     * null handler detach it.
     */
    private ConnectionStateChangedListener mConnectionStateChangedListener
            = new ConnectionStateChangedListener() {
        @Override
        public void onConnectionStateChanged(final ConnectionState connectionState) {
            EgfwLog.d(CLASS_TAG, "onConnectionStateChanged State:" + connectionState);
            for (final ConnectionStateChangedListener listener
                    : mConnectionStateChangedListeners) {
                listener.onConnectionStateChanged(connectionState);
            }
        }
    };

    private RequestHandler mRequestHandler = null;

    @Override
    public ConnectionState getConnectionState() {
        // Without a handler the state reported is Error.
        if (mRequestHandler == null) {
            return ConnectionState.Error;
        }
        return mRequestHandler.getConnectionState();
    }

    @Override
    public void registerListener(final ConnectionStateChangedListener listener) {
        this.mConnectionStateChangedListeners.add(listener);
    }

    @Override
    public void setRequestHandler(final RequestHandler requestHandler) {
        EgfwLog.d(CLASS_TAG, "setRequestHandler");
        // Keeping the previous handler lets a null argument unregister the forwarding listener
        // from it before returning.
        final RequestHandler tmpReq = mRequestHandler;
        mRequestHandler = requestHandler;
        if (mRequestHandler == null) {
            if (tmpReq != null) {
                tmpReq.unregisterListener(mConnectionStateChangedListener);
            }
            return;
        }
        mRequestHandler.registerListener(mConnectionStateChangedListener);

    }

    @Override
    public void unregisterListener(final ConnectionStateChangedListener listener) {
        this.mConnectionStateChangedListeners.remove(listener);
    }

}
