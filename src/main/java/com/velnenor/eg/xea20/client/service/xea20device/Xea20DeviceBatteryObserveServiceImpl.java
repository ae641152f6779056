/*
 * Relays low-battery events from a request handler to any number of listeners and reads the
 * battery level through that handler. setRequestHandler attaches one forwarding listener to the
 * handler, and that listener copies each event to every listener in the set.
 */
package com.velnenor.eg.xea20.client.service.xea20device;

import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.xea20device.Xea20DeviceBatteryObserveService;

import java.util.concurrent.CopyOnWriteArraySet;

public class Xea20DeviceBatteryObserveServiceImpl implements Xea20DeviceBatteryObserveService {

    private static final Class<?> CLASS_TAG = Xea20DeviceBatteryObserveServiceImpl.class;

    /**
     * A set, so registering the same listener twice has no effect, and delivery iterates over a
     * snapshot.
     */
    private final CopyOnWriteArraySet<LowBatteryListener> mLowBatteryListeners
            = new CopyOnWriteArraySet<>();

    private LowBatteryListener mLowBatteryListener = new LowBatteryListener() {
        @Override
        public void onLowBattery(final int level) {
            EgfwLog.d(CLASS_TAG, "onLowBattery Level:" + level);
            for (final LowBatteryListener listener : mLowBatteryListeners) {
                listener.onLowBattery(level);
            }
        }
    };

    private RequestHandler mRequestHandler = null;

    @Override
    public int getBatteryLevel() {
        // Returns -1 when no handler is set or the reported level lies outside 0 to 100; for
        // example 150 gives -1 and 42 gives 42.
        if (mRequestHandler == null || mRequestHandler.getBatteryLevel() < 0
                || mRequestHandler.getBatteryLevel() > 100) {
            return -1;
        }
        return mRequestHandler.getBatteryLevel();
    }

    @Override
    public void registerListener(final LowBatteryListener listener) {
        this.mLowBatteryListeners.add(listener);
    }

    @Override
    public void setRequestHandler(final RequestHandler requestHandler) {
        EgfwLog.d(CLASS_TAG, "setRequestHandler");
        // The old handler is kept so the forwarding listener can be detached from it when the
        // handler is cleared with null; a non-null handler gets the forwarding listener
        // registered.
        final RequestHandler tmpReq = mRequestHandler;
        mRequestHandler = requestHandler;
        if (mRequestHandler == null) {
            if (tmpReq != null) {
                tmpReq.unregisterListener(mLowBatteryListener);
            }
            return;
        }
        mRequestHandler.registerListener(mLowBatteryListener);

    }

    @Override
    public void unregisterListener(final LowBatteryListener listener) {
        this.mLowBatteryListeners.remove(listener);
    }

}
