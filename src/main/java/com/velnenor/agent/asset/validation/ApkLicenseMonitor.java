/*
 * Watches the license of one add-on. It runs checks on a supplied scheduled executor, keeps the
 * latest LicenseState and passes each new state to its listeners. Checks come from startMonitoring
 * (once or periodically) and from checkNow. A not-licensed broadcast from the receiver sets
 * INCORRECT directly, without any service call. A check resolves the add-on's service name from
 * its meta-data and asks a ValidateServiceManager for a result. close cancels pending checks and
 * detaches from the receiver, after which startMonitoring, checkNow and close itself throw
 * IllegalStateException.
 */
package com.velnenor.agent.asset.validation;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.velnenor.agent.asset.core.license.LicenseListener;
import com.velnenor.agent.asset.core.license.LicenseState;

import java.io.Closeable;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ApkLicenseMonitor implements Closeable {

    private final Logger mLogger = LoggerFactory.getLogger(ApkLicenseMonitor.class);

    private final ScheduledExecutorService mExecutorService;

    private final Context mAppContext;
    private final ApkLicenseItemId itemId;
    private final ApkLicenseConfiguration configuration;
    private final ApkLicenseReceiver receiver;
    private final ApkLicenseServiceResolver serviceResolver;
    /**
     * Passed to every ValidateServiceManager. Scheduling uses the configuration's interval
     * instead.
     */
    private final long intervalMillis;
    /**
     * Volatile so that getState called from another thread sees the latest snapshot written by
     * updateState.
     */
    private volatile LicenseState state;
    private volatile boolean mClosed;
    /**
     * Guards mClosed together with queueing from the broadcast path, so no removal task is queued
     * after close has set the flag.
     */
    private final Object lock = new Object();

    /**
     * Kept only so that close can cancel them.
     */
    private Future<?> periodicFuture;
    /**
     * checkNow overwrites this field, so close can cancel only the most recent manual check.
     */
    private Future<?> manualCheckFuture;

    /**
     * A plain HashSet with no locking, so adds, removes and notifications must happen on one
     * thread. They do when ApkLicenseVerification calls in from its single executor thread, which
     * is also the executor handed to this monitor.
     */
    private Set<LicenseListener> mListeners = new HashSet<>();

    ApkLicenseMonitor(final ScheduledExecutorService executorService,
            final ApkLicenseItemId itemId, final Context context,
            final ApkLicenseConfiguration configuration,
            final ApkLicenseReceiver receiver) {
        // Uses 60000 ms as the value passed to ValidateServiceManager.
        this(executorService, itemId, context, configuration, receiver, 60000);
    }

    ApkLicenseMonitor(final ScheduledExecutorService executorService,
            final ApkLicenseItemId itemId, final Context context,
            final ApkLicenseConfiguration configuration,
            final ApkLicenseReceiver receiver,
            final long licenseCheckIntervalMillis) {
        this.mExecutorService = executorService;
        this.itemId = itemId;
        // The context is kept and used by later checks, so only the application context is stored.
        this.mAppContext = context.getApplicationContext();
        this.configuration = configuration;
        this.receiver = receiver;
        // Starts as UNKNOWN with a time of -1 until the first check or broadcast replaces it.
        this.state = new LicenseState(this.itemId);
        this.serviceResolver = new ApkLicenseServiceResolver();
        this.intervalMillis = licenseCheckIntervalMillis;
        // Registering here means broadcasts are handled from construction onward. The receiver
        // keeps one listener per item, so a newer monitor for the same package replaces this one's
        // entry.
        this.receiver.register(this.itemId, new ApkLicenseReceiver.LicenseRemovedListener() {
            @Override
            public void onNotLicensed() {
                onLicenseRemoved();
            }
        });
    }

    private void checkLicense() {
        mLogger.trace("checkLicense()");
        String serviceName = serviceResolver.resolveServiceName(
                mAppContext,
                itemId.getPackageName(),
                configuration);
        // With no service name, the check ends early and both the state and the listeners are left
        // unchanged.
        if (Strings.isNullOrEmpty(serviceName)) {
            mLogger.warn("checkLicense() : serviceName is null or empty.");
            return;
        }
        ValidateServiceManager validator = new ValidateServiceManager(
                mAppContext,
                configuration,
                intervalMillis);
        LicenseState.ValidationState result = validator.verify2(itemId.getPackageName(), serviceName);
        // The result is stored and sent to listeners before the validator is closed.
        updateState(result);
        validator.close();
    }

    private void onLicenseRemoved() {
        // Runs on whichever thread delivers the broadcast, so it only queues the update onto the
        // executor. Testing mClosed under the lock stops close from slipping in between the test
        // and the queueing.
        synchronized (lock) {
            if (mClosed) {
                return;
            }
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    mLogger.debug("onLicenseRemoved() : mLicenseItemId={}", itemId);
                    updateState(LicenseState.ValidationState.INCORRECT);
                }
            });
        }
    }

    private void updateState(final LicenseState.ValidationState newState) {
        // Each update replaces the snapshot with a new timestamped state. Every listener is then
        // called through onLicenseRemoved with that state, whatever the result.
        state = new LicenseState(itemId, newState, System.currentTimeMillis());
        for (LicenseListener listener : mListeners) {
            listener.onLicenseRemoved(state);
        }
    }

    boolean hasNoListeners() {
        return mListeners.isEmpty();
    }

    void startMonitoring() {
        mLogger.trace("startMonitoring()");
        // Throws IllegalStateException once the monitor is closed.
        Preconditions.checkState(!mClosed, "already closed.");

        final long checkInterval = configuration.getCheckIntervalMillis();

        // With an interval of 30000, checks run at once and then every 30 s. With 0 or less, a
        // single check is queued.
        if (checkInterval > 0) {
            periodicFuture = mExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    checkLicense();
                }
            }, 0, checkInterval, TimeUnit.MILLISECONDS);
        } else {
            periodicFuture = mExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    checkLicense();
                }
            });
        }
    }

    void checkNow() {
        mLogger.trace("checkNow() : mLicenseItemId={}", itemId);
        Preconditions.checkState(!mClosed, "already closed.");
        // Every call queues another check; repeated calls are not merged.
        manualCheckFuture = mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                checkLicense();
            }
        });
    }

    LicenseState getState() {
        return state;
    }

    void addListener(final LicenseListener listener) {
        // checkArgument throws IllegalArgumentException for a listener that is already added;
        // removeListener throws the same way for one that was never added.
        Preconditions.checkArgument(mListeners.add(listener), "already registered.");
    }

    void removeListener(final LicenseListener listener) {
        Preconditions.checkArgument(mListeners.remove(listener), "not registered listener.");
    }

    @Override
    public void close() {
        // A second close throws IllegalStateException here, before anything else runs.
        Preconditions.checkState(!mClosed, "already closed.");
        synchronized (lock) {
            mClosed = true;
        }
        if (periodicFuture != null) {
            // cancel(true) also interrupts a check that is already running.
            periodicFuture.cancel(true);
        }
        if (manualCheckFuture != null) {
            manualCheckFuture.cancel(true);
        }
        // Removes whatever receiver entry is keyed by this item.
        receiver.unregister(itemId);
        if (!mListeners.isEmpty()) {
            mLogger.warn("please remove all listener. mListeners={}", mListeners);
            // Leftover listeners are dropped without any notification.
            mListeners.clear();
        }
    }
}
