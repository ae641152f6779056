package com.velnenor.eg.xea20.client.service.telephony;

import com.velnenor.eg.xea20.module.util.EgfwLog;
import com.velnenor.eg.xea20.pfservice.telephony.TelephonyService;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Platform side of the telephony service: requests are carried out by the request handler the
 * host app's service side installs, and the call state changes it reports are handed on to every
 * listener registered here (the telephony and assistant character modules).
 */
public class TelephonyServiceImpl implements TelephonyService {

    private static final Class<?> CLASS_TAG = TelephonyServiceImpl.class;

    private final CopyOnWriteArraySet<PfsCallStateListener> mListeners =
            new CopyOnWriteArraySet<>();

    /**
     * Registered on the current request handler; forwards each change to the listeners.
     */
    private final PfsCallStateListener mHandlerListener = new PfsCallStateListener() {
        @Override
        public void onCallStateChanged(final CallStateInfo state) {
            EgfwLog.d(CLASS_TAG, "onCallStateChanged");
            for (final PfsCallStateListener listener : mListeners) {
                listener.onCallStateChanged(state);
            }
        }
    };

    private volatile RequestHandler mRequestHandler;

    @Override
    public void setRequestHandler(final RequestHandler handler) {
        EgfwLog.d(CLASS_TAG, "setRequestHandler");
        final RequestHandler previous = mRequestHandler;
        if (previous != null) {
            previous.unregisterStateListener(mHandlerListener);
        }
        mRequestHandler = handler;
        if (handler != null) {
            handler.registerStateListener(mHandlerListener);
        }
    }

    /**
     * @return the current call state, or null without a request handler.
     */
    @Override
    public CallStateInfo getCallState() {
        final RequestHandler handler = mRequestHandler;
        if (handler == null) {
            EgfwLog.w(CLASS_TAG, "getCallState: no request handler");
            return null;
        }
        return handler.getCallState();
    }

    /**
     * @return the last missed call, or null when there is none or no request handler.
     */
    @Override
    public CallInfo getLastMissedCall() {
        final RequestHandler handler = mRequestHandler;
        if (handler == null) {
            EgfwLog.w(CLASS_TAG, "getLastMissedCall: no request handler");
            return null;
        }
        return handler.getLastMissedCall();
    }

    /**
     * Asks the service side to read the given text out as the caller name.
     */
    @Override
    public void readoutCallerName(final String keyName) {
        final RequestHandler handler = mRequestHandler;
        if (handler == null) {
            EgfwLog.w(CLASS_TAG, "readoutCallerName: no request handler");
            return;
        }
        handler.readoutCallerName(keyName);
    }

    @Override
    public void registerStateListener(final PfsCallStateListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void unregisterStateListener(final PfsCallStateListener listener) {
        mListeners.remove(listener);
    }
}
