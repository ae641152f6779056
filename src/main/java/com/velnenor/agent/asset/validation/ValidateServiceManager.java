/*
 * Binds to an Android service named by package and class, sends it one request message that
 * carries a reply messenger, and blocks the caller until a reply arrives or the timeout passes.
 * Once bound, the connection callback sends the request. The reply handler reads an int result
 * from the reply bundle and passes it to updateState, which records the first result and counts
 * down the latch that verify2 waits on. Bind failure, send failure and disconnection all report
 * state 3, which maps to UNKNOWN. Connection callbacks and replies both run on the main looper, so
 * verify2 called on the main thread can only return after the timeout.
 */
package com.velnenor.agent.asset.validation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.io.Closeable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.velnenor.agent.asset.core.license.LicenseState.ValidationState;

/**
 * Binds to a validation service, sends it a request and waits for its reply.
 */
class ValidateServiceManager implements Closeable {
    private static final Logger sLogger =
            LoggerFactory.getLogger(ValidateServiceManager.class.getSimpleName());
    private final long timeoutMs;
    private final ReplyHandler handler;
    private Messenger serviceMessenger;
    private Messenger replyMessenger;
    private ServiceConnection mConnection;
    private Context mContext;
    /**
     * Set by the first updateState call and never cleared, so later reports are ignored.
     */
    private boolean finished;
    /**
     * verify2 returns this value, which stays UNKNOWN if nothing reports before the timeout.
     */
    private ValidationState checkedState = ValidationState.UNKNOWN;
    private CountDownLatch latch = new CountDownLatch(1);
    /**
     * Guards finished and checkedState, which the caller's thread and the main thread can both
     * touch.
     */
    private final Object lock = new Object();

    /**
     * Constructs a {@code ValidateServiceManager} instance.
     *
     * @param context    a context to check if a license is valid
     * @param request    a license request
     * @param timeoutMs the timeout to wait for a message is received from service.
     */
    ValidateServiceManager(Context context, final ApkLicenseConfiguration request,
                           long timeoutMs) {
        sLogger.trace("ValidateServiceManager()");
        this.timeoutMs = timeoutMs;
        mContext = context;
        // The handler keeps a reference back to this manager so a reply can reach updateState,
        // until close or the first reply clears it.
        handler = new ReplyHandler(this, request.getResultKey());
        replyMessenger = new Messenger(handler);

        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                serviceMessenger = new Messenger(service);
                try {
                    sendRequest(serviceMessenger, replyMessenger);
                } catch (RemoteException e) {
                    sLogger.error("license check not started.", e);
                    // The value 3 falls to the default branch in updateState and becomes UNKNOWN.
                    updateState(3);
                }
                sLogger.debug("onServiceConnected");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                serviceMessenger = null;
                sLogger.warn("onServiceDisconnected");
                // A disconnect before any result marks the check UNKNOWN, while a disconnect after
                // a result is dropped because finished is already set.
                updateState(3);
            }
        };
    }

    private String resolveClassName(String packageName, String className) {
        // A class name starting with '.' is relative to the package name.
        if (className.startsWith(".")) {
            return packageName + className;
        } else {
            return className;
        }
    }

    /**
     * Record the first reported result and release waiting callers.
     **/
    private void updateState(int state) {
        synchronized (lock) {
            // The first result wins, so a late disconnect cannot overwrite a reply.
            if (finished) {
                return;
            }
            finished = true;
            final ValidationState validationState;
            // 1 maps to CORRECT and 2 to INCORRECT, and any other value, such as 0 or 3, maps to
            // UNKNOWN.
            switch (state) {
                case 1:
                    validationState = ValidationState.CORRECT;
                    break;
                case 2:
                    validationState = ValidationState.INCORRECT;
                    break;
                default:
                    validationState = ValidationState.UNKNOWN;
                    break;
            }
            checkedState = validationState;
            // The latch counts down only after checkedState is written, so the woken verify2 reads
            // the final value.
            latch.countDown();
        }
    }

    static private final class ReplyHandler extends Handler {
        private final String extraKey;
        private ValidateServiceManager owner;

        private ReplyHandler(ValidateServiceManager owner, String extraKey) {
            super(Looper.getMainLooper());
            this.owner = owner;
            this.extraKey = extraKey;
        }

        @Override
        public void handleMessage(Message msg) {
            sLogger.debug("handleMessage() msg.what={}", msg.what);
            // After close or after the first reply, owner is null and every message goes to the
            // default handling.
            if (owner == null) {
                super.handleMessage(msg);
                return;
            }
            switch (msg.what) {
                case 1:
                    // A reply without the result key defaults to 2, so it counts as INCORRECT
                    // rather than UNKNOWN.
                    int result = msg.getData().getInt(extraKey, 2);
                    owner.updateState(result);
                    owner = null;
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Send the validation request to the service.
     *
     * @param serviceMessenger is the service's messenger.
     * @param replyMessenger   is the messenger that receives the reply.
     * @throws RemoteException if sending fails.
     */
    void sendRequest(Messenger serviceMessenger, Messenger replyMessenger)
            throws RemoteException {
        // The request is a bare message with code 0; its only payload is the reply messenger.
        final Message msg = Message.obtain(null, 0);
        msg.replyTo = replyMessenger;

        serviceMessenger.send(msg);
    }

    /**
     * Bind to the given service, wait for its result or the timeout and return the state.
     **/
    ValidationState verify2(String packageName, String className) {
        sLogger.debug("verify() : start. packageName={} serviceName={}", packageName,
                className);
        latch = new CountDownLatch(1);
        final Intent intent = new Intent();
        intent.setClassName(packageName, resolveClassName(packageName, className));

        // BIND_AUTO_CREATE lets the system create the service if it is not running.
        final boolean success = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        if (!success) {
            // A failed bind counts the latch down at once, so the await below returns without
            // waiting.
            updateState(3);
            sLogger.error("verify() : bind failed. packageName={} serviceName={}", packageName,
                    className);
        }
        try {
            if (!latch.await(timeoutMs, TimeUnit.MILLISECONDS)) {
                sLogger.warn("verify() : timeout. packageName={} serviceName={}", packageName,
                        className);
            }
        } catch (InterruptedException e) {
            sLogger.debug("verify() interrupted.");
            // Restores the interrupt flag so that callers further up can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
        // Unbinding happens only when the bind succeeded.
        if (success) {
            mContext.unbindService(mConnection);
            sLogger.trace("verify() unbindService.");
        }
        sLogger.debug("verify() : finished. mCheckedState={}, packageName={} serviceName={}",
                checkedState, packageName, className);
        return checkedState;
    }

    @Override
    public void close() {
        // Detaches the handler so that replies arriving after close no longer reach updateState.
        handler.owner = null;
    }
}
