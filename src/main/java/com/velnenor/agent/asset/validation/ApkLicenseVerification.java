/*
 * License backend for add-on APKs. It accepts an add-on whose signature is whitelisted and which
 * declares a validation service, and it runs one ApkLicenseMonitor per add-on while that add-on
 * has listeners. All monitor bookkeeping happens on one named single-thread executor. The public
 * methods only queue work onto it, and the do-methods assert they are running on it. The first
 * listener for an add-on creates and starts its monitor, and removing the last listener closes and
 * drops it. The constructor registers the not-licensed receiver on the application context, and
 * close unregisters it and shuts the executor down.
 */
package com.velnenor.agent.asset.validation;

import android.content.Context;

import com.google.common.base.Preconditions;
import com.velnenor.agent.asset.core.license.LicenseListener;
import com.velnenor.agent.asset.core.license.LicensedItem;
import com.velnenor.agent.asset.core.license.SingleLicenseChecker;
import com.velnenor.agent.asset.core.thread.NamedThreadFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApkLicenseVerification implements SingleLicenseChecker {

    private final Logger mLogger = LoggerFactory.getLogger(ApkLicenseVerification.class);
    private final NamedThreadFactory threadFactory;
    private final ScheduledExecutorService mExecutorService;

    private final Context mAppContext;
    private final ApkWhiteList whiteList;
    private final ApkLicenseConfiguration configuration;
    private final ApkSignatureHasher signatureHasher;
    private final ApkLicenseServiceResolver serviceResolver;
    private final ApkLicenseReceiver receiver;
    private volatile boolean mClosed;

    /**
     * A plain HashMap, touched only from the executor thread, which each do-method verifies.
     */
    private final Map<LicensedItem, ApkLicenseMonitor> helpers = new HashMap<>();
    /**
     * Makes the closed test and the queueing in runOnLicenseThread atomic with shutdown setting
     * the flag.
     */
    private final Object lock = new Object();

    public ApkLicenseVerification(final Context context,
            final ApkWhiteList whiteList,
            final ApkLicenseConfiguration configuration) {
        mLogger.debug("ApkLicenseVerification() : apkWhiteList={}, configuration={}",
                whiteList, configuration);
        this.mAppContext = context.getApplicationContext();
        this.whiteList = whiteList;
        this.configuration = configuration;
        this.signatureHasher = new ApkSignatureHasher();
        this.receiver = new ApkLicenseReceiver(configuration);
        this.serviceResolver = new ApkLicenseServiceResolver();
        this.threadFactory = new NamedThreadFactory(ApkLicenseVerification.class.getSimpleName());
        // One thread, so queued tasks run in order. Monitors receive this same executor, so their
        // checks are serialised with this class's work.
        this.mExecutorService = Executors.newSingleThreadScheduledExecutor(threadFactory);
        // The receiver stays registered from construction until shutdown.
        this.mAppContext.registerReceiver(receiver, receiver.createIntentFilter());
    }

    /**
     * Runs on the executor. shutdownNow discards tasks still queued, including checks that
     * monitors scheduled. Monitors left in helpers are only logged here, not closed.
     */
    private void shutdown() {
        synchronized (lock) {
            mClosed = true;
        }
        if (!helpers.isEmpty()) {
            mLogger.warn("must unregister all listener. mLicenseHelpers={}", helpers);
        }
        mAppContext.unregisterReceiver(receiver);
        mExecutorService.shutdownNow();
    }

    private void doCheckNow(final LicensedItem item) {
        threadFactory.checkOnThread();
        // A key of another type throws IllegalArgumentException on the executor thread, not in the
        // caller.
        Preconditions.checkArgument(item instanceof ApkLicenseItemId,
                "itemId must ApkLicenseItemId instance.");
        ApkLicenseMonitor licenseHelper = helpers.get(item);
        // No monitor exists until a listener has been added for the item, so checkNow before that
        // does nothing.
        if (licenseHelper != null) {
            licenseHelper.checkNow();
        }
    }

    private void doAddListener(final LicensedItem item, final LicenseListener listener) {
        threadFactory.checkOnThread();
        Preconditions.checkArgument(item instanceof ApkLicenseItemId,
                "itemId must ApkLicenseItemId instance.");

        if (helpers.containsKey(item)) {
            // An added listener is first given the current state, then registered. It starts from
            // the monitor's last known state.
            listener.onLicenseChanged(helpers.get(item).getState());
            helpers.get(item).addListener(listener);
        } else {
            ApkLicenseMonitor licenseHelper = new ApkLicenseMonitor(
                    mExecutorService, (ApkLicenseItemId) item, mAppContext, configuration, receiver);
            // A fresh monitor reports UNKNOWN at first.
            listener.onLicenseChanged(licenseHelper.getState());
            licenseHelper.addListener(listener);
            // startMonitoring queues its first check on this same single thread, so that check
            // runs after this method has stored the map entry.
            licenseHelper.startMonitoring();
            helpers.put(item, licenseHelper);
        }
    }

    private void doRemoveListener(final LicensedItem item, final LicenseListener listener) {
        threadFactory.checkOnThread();
        // Removing a listener for an item without a monitor is a no-op.
        if (!helpers.containsKey(item)) {
            return;
        }
        ApkLicenseMonitor helper = helpers.get(item);
        helper.removeListener(listener);
        // Closing on the last removal cancels the monitor's checks and detaches it from the
        // receiver. A later add starts a fresh monitor with UNKNOWN state.
        if (helper.hasNoListeners()) {
            helper.close();
            helpers.remove(item);
        }
    }

    @Override
    public boolean isSupported2(final LicensedItem item) {
        // Runs on the caller's thread, not on the executor, and throws IllegalStateException once
        // closed.
        Preconditions.checkState(!mClosed, "already closed.");
        boolean result = false;
        if (item instanceof ApkLicenseItemId) {
            ApkLicenseItemId apkItemId = (ApkLicenseItemId) item;
            // The signature check runs first, and the meta-data lookup happens only if it passes.
            // Any item that is not an ApkLicenseItemId gives false.
            result = signatureHasher.verifySignatures(mAppContext, whiteList, apkItemId);
            if (result) {
                result = serviceResolver.isValid(mAppContext,
                        apkItemId.getPackageName(),
                        configuration);
            }
        }
        mLogger.debug("isSupported() : itemId={}, result={}", item, result);
        return result;
    }

    @Override
    public void checkNow(final LicensedItem item) {
        Preconditions.checkState(!mClosed, "already closed.");
        runOnLicenseThread(new Runnable() {
            @Override
            public void run() {
                doCheckNow(item);
            }
        });
    }

    @Override
    public void removeListener(final LicensedItem item, final LicenseListener listener) {
        Preconditions.checkState(!mClosed, "already closed.");
        runOnLicenseThread(new Runnable() {
            @Override
            public void run() {
                doRemoveListener(item, listener);
            }
        });
    }

    @Override
    public void addListener(final LicensedItem item, final LicenseListener listener) {
        Preconditions.checkState(!mClosed, "already closed.");
        runOnLicenseThread(new Runnable() {
            @Override
            public void run() {
                doAddListener(item, listener);
            }
        });
    }

    @Override
    public void close() {
        mLogger.trace("close()");
        // A second close throws here. Otherwise shutdown is queued behind any work already
        // pending.
        Preconditions.checkState(!mClosed, "already closed.");
        runOnLicenseThread(new Runnable() {
            @Override
            public void run() {
                shutdown();
            }
        });
        try {
            // Waits up to 2000 ms for the executor to terminate after shutdownNow. A timeout is
            // only logged, and an interrupt restores the thread's interrupt status.
            if (!mExecutorService.awaitTermination(2000, TimeUnit.MILLISECONDS)) {
                mLogger.warn("close() awaitTermination timeout.");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Once closed, work is dropped with a debug log and no exception. The public methods throw
     * instead if they see the flag first.
     */
    void runOnLicenseThread(final Runnable runnable) {
        synchronized (lock) {
            if (mClosed) {
                mLogger.debug("runOnMyThread() : already closed.");
                return;
            }
            mExecutorService.execute(runnable);
        }
    }
}
