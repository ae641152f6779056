package com.velnenor.eg.xea20.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.velnenor.eg.xea20.module.util.EgfwLog;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Helper class for binding and unbinding of PluginActivationService use.
 */
final class PluginActivationServiceBindHelper {

    /** Constant for logging. */
    private static final Class CLASS_TAG = PluginActivationServiceBindHelper.class;

    /**
     * Held for the helper's lifetime; binding and unbinding go through it.
     */
    private final Context mContext;

    /** Whether this helper has been bound. */
    private boolean mIsBound;
    /** Bound Service class. */
    private PluginActivationService mService;

    /**
     * Callbacks waiting for the platform; each is removed and run once, by notifyPlatformCreated or
     * by waitCreatePlatform.
     */
    private final CopyOnWriteArraySet<EgfwClientController.PlatformCallback> mCreatePlatformCallbackList =
            new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<EgfwClientController.PluginCallback> mInitCallbackList =
            new CopyOnWriteArraySet<>();
    /** Handler of checking PluginActivationService */
    private Handler mConnectionHandler;
    /**
     * Created on each onServiceConnected and quit on disconnect or unbind; polling runs on it, not
     * on the caller's thread.
     */
    private HandlerThread mConnectionHandlerThread;
    /** Interval of checking PluginActivationService bound. */
    private static final long SERVICE_CHECK_INTERVAL_MS = 100;

    /**
     * Constructor.
     * @param context context
     */
    public PluginActivationServiceBindHelper(final Context context) {
        mContext = context;
    }

    /**
     * Re-posts itself every SERVICE_CHECK_INTERVAL_MS until the service is bound and has a
     * platform, then notifies once and stops polling.
     */
    private final Runnable mWaitCreatePlatformRunnable = new Runnable() {
        @Override
        public void run() {
            EgfwLog.d(CLASS_TAG, "Run Runnable for creating Platform");
            if (mService != null && mService.hasPlatform()) {
                notifyPlatformCreated();
            } else {
                // Polling goes on with no limit until the condition holds or the callbacks are
                // removed on disconnect or unbind.
                mConnectionHandler.postDelayed(mWaitCreatePlatformRunnable, SERVICE_CHECK_INTERVAL_MS);
            }
        }
    };

    /**
     * Same polling as above, but it also waits for the engine to reach STARTED.
     */
    private final Runnable mWaitStartPluginAndEngineRunnable = new Runnable() {
        @Override
        public void run() {
            EgfwLog.d(CLASS_TAG, "Run Runnable for starting service that plugin and engine");
            if (mService != null && mService.hasPlatform() && mService.isEngineStarted()) {
                notifyInitialized();
            } else {
                mConnectionHandler.postDelayed(mWaitStartPluginAndEngineRunnable, SERVICE_CHECK_INTERVAL_MS);
            }
        }
    };

    private void notifyInitialized() {
        EgfwLog.d(CLASS_TAG, "notifyInitialized");
        for (EgfwClientController.PluginCallback pluginCallback : mInitCallbackList) {
            if (mInitCallbackList.remove(pluginCallback)) {
                pluginCallback.onCompleteBothConnected();
            }
        }
    }

    private void notifyPlatformCreated() {
        EgfwLog.d(CLASS_TAG, "notifyPlatformCreated");
        for (EgfwClientController.PlatformCallback platformCallback : mCreatePlatformCallbackList) {
            if (mCreatePlatformCallbackList.remove(platformCallback)) {
                platformCallback.onCreated();
            }
        }
        // Once the platform exists, asks the service to start its connections;
        // handleStartConnections ignores repeats.
        mService.postStartConnection();
    }

    /** Connection with plugin service. */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(
                final ComponentName className, final IBinder service) {
            EgfwLog.d(CLASS_TAG, "onServiceConnected");
            PluginActivationService.PluginActivationServiceBinder pluginActivationServiceBinder =
                    (PluginActivationService.PluginActivationServiceBinder) service;

            mService = pluginActivationServiceBinder.getService();

            // A fresh thread on every connection; the previous one is quit on disconnect.
            mConnectionHandlerThread = new HandlerThread("ConnectionHandlerThread");
            mConnectionHandlerThread.start();
            mConnectionHandler = new Handler(mConnectionHandlerThread.getLooper());
            boolean hasPlatform = mService.hasPlatform();
            if (!hasPlatform) {
                // When the platform is missing, both checks are polled. The platform check comes
                // first, so it also posts the start request that the engine check depends on.
                mConnectionHandler.postDelayed(mWaitCreatePlatformRunnable, SERVICE_CHECK_INTERVAL_MS);
                if (!mService.isEngineStarted()) {
                    mConnectionHandler.postDelayed(mWaitStartPluginAndEngineRunnable, SERVICE_CHECK_INTERVAL_MS);
                }
            } else {
                notifyPlatformCreated();

                if (!mService.isEngineStarted()) {
                    mConnectionHandler.postDelayed(mWaitStartPluginAndEngineRunnable, SERVICE_CHECK_INTERVAL_MS);
                } else {
                    notifyInitialized();
                }
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            EgfwLog.d(CLASS_TAG, "onServiceDisconnected");
            mService = null;
            // mConnectionHandler was created in onServiceConnected, which runs before any
            // disconnect.
            mConnectionHandler.removeCallbacks(mWaitCreatePlatformRunnable);
            mConnectionHandler.removeCallbacks(mWaitStartPluginAndEngineRunnable);
            if (mConnectionHandlerThread != null) {
                mConnectionHandlerThread.quitSafely();
            }
        }
    };

    /**
     * Bind service.
     */
    public void doBindService() {
        Intent intent = new Intent();
        intent.setClass(mContext, PluginActivationService.class);
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // Marked bound even if bindService fails, so doUnbindService still clears state.
        mIsBound = true;
    }

    /**
     * Stops the pending checks and the connection handler thread, and unbinds the service.
     */
    public void doUnbindService() {
        if (mIsBound) {
            if (mConnectionHandler != null) {
                mConnectionHandler.removeCallbacks(mWaitCreatePlatformRunnable);
                mConnectionHandler.removeCallbacks(mWaitStartPluginAndEngineRunnable);
            }
            if (mConnectionHandlerThread != null) {
                mConnectionHandlerThread.quitSafely();
            }
            if (mService != null) {
                // Unbinds only when a connection was made.
                mContext.unbindService(mConnection);
            }
            mService = null;
            mIsBound = false;
        }
    }

    /**
     * Get Service class of PluginActivationService.
     *
     * @return Service class
     */
    public PluginActivationService getService() {
        return mService;
    }

    /**
     * Waiting of creation of Platform asynchronously.
     *
     * @param platformCallback Callback to call after Platform creation
     */
    public void waitCreatePlatform(final EgfwClientController.PlatformCallback platformCallback) {
        // With a platform the callback runs at once and is not stored; otherwise the polling
        // runnable runs it later.
        if (mService != null && mService.hasPlatform()) {
            platformCallback.onCreated();
            return;
        }

        mCreatePlatformCallbackList.add(platformCallback);
        // The platform may have been announced between the check above and the add; whichever
        // side removes the callback first calls it.
        if (mService != null && mService.hasPlatform()
                && mCreatePlatformCallbackList.remove(platformCallback)) {
            platformCallback.onCreated();
        }
    }

    /**
     * Calls the callback at once if the platform exists and the engine has started; otherwise it
     * is called once they are.
     *
     * @param pluginCallback Callback to call after initialization
     */
    public void waitInitialized(final EgfwClientController.PluginCallback pluginCallback) {
        // The service must be bound, have a platform and have its engine started.
        if (mService != null && mService.hasPlatform() && mService.isEngineStarted()) {
            pluginCallback.onCompleteBothConnected();
            return;
        }
        // Callbacks added while unbound run only after the engine-start polling succeeds.
        mInitCallbackList.add(pluginCallback);
        if (mService != null && mService.hasPlatform() && mService.isEngineStarted()
                && mInitCallbackList.remove(pluginCallback)) {
            pluginCallback.onCompleteBothConnected();
        }
    }
}
