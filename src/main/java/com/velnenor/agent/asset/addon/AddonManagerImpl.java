/*
 * Merges add-on events from several AddonBinders into one map keyed by AddonId and fans them out
 * to AddonListeners. Every event a binder sends is routed through its own BinderListener and
 * posted to a single-thread executor, so the handlers run one at a time in posting order. A
 * listener added through addListener first receives onDetected with a snapshot, but only after
 * every binder has reported detection. Until then it waits in pendingListeners, and only active
 * listeners receive onAdded, onUpdated and onRemoved. close() queues shutdown behind the pending
 * handlers and waits up to three seconds.
 */
package com.velnenor.agent.asset.addon;

import com.google.common.base.Preconditions;
import com.velnenor.agent.asset.core.thread.ListenerRegistry;
import com.velnenor.agent.asset.core.thread.NamedThreadFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AddonManagerImpl implements AddonManager {

    private final Logger mLogger = LoggerFactory.getLogger(AddonManagerImpl.class);
    /**
     * Written only under closeLock, so post() never queues work once shutdown has set it. The
     * precondition checks read it without the lock.
     */
    private volatile boolean mClosed;
    private final ExecutorService mExecutorService;
    /**
     * Keyed by id, so an added or updated item with an existing id replaces the old entry and a
     * removal matches on id alone.
     */
    private final Map<AddonId, AddonItem> addonsById = new HashMap<>();
    private final Map<AddonBinder, BinderListener> binderListeners = new HashMap<>();
    /**
     * Binders that have not yet delivered onDetected. When this set is empty, the snapshot in
     * addonsById covers every binder.
     */
    private final Set<AddonBinder> pendingBinders;
    /**
     * These are concurrent sets because removeListener edits them from the caller's thread while
     * executor tasks read them.
     */
    private final Set<AddonListener> pendingListeners = Collections.newSetFromMap(new ConcurrentHashMap<AddonListener, Boolean>());
    private final Set<AddonListener> activeListeners = Collections.newSetFromMap(new ConcurrentHashMap<AddonListener, Boolean>());
    private final ListenerRegistry<AddonListener> listenerRegistry;
    private final Set<AddonBinder> binders;
    private final Object closeLock = new Object();
    private final NamedThreadFactory threadFactory;

    AddonManagerImpl(Set<AddonBinder> binders) {
        mLogger.trace("AddonManagerImpl()");

        threadFactory = new NamedThreadFactory(AddonManagerImpl.class.getSimpleName());
        mExecutorService = Executors.newSingleThreadExecutor(threadFactory);
        // A copy, so that draining it in handleDetected leaves the binders set intact for
        // shutdown.
        pendingBinders = new HashSet<>(binders);
        listenerRegistry = new ListenerRegistry<>();
        this.binders = Collections.unmodifiableSet(binders);
        for (AddonBinder binder : this.binders) {
            // Each binder gets its own adapter, so the handlers know which binder reported.
            BinderListener binderListener = new BinderListener(binder);
            binderListeners.put(binder, binderListener);
            binder.addListener(binderListener);
        }
    }


    private void shutdown() {
        threadFactory.checkOnThread();
        // Once the flag is set under the lock, any later post() drops its task instead of queueing
        // it behind shutdown.
        synchronized (closeLock){
            mClosed = true;
        }
        for (AddonBinder binder : binders) {
            binder.removeListener(binderListeners.get(binder));
        }
        binderListeners.clear();
        listenerRegistry.close();
        pendingListeners.clear();
        activeListeners.clear();
        // Interrupts the executor and drops anything still queued, which lets the awaitTermination
        // in close() return.
        mExecutorService.shutdownNow();
    }

    private void handleDetected(AddonBinder binder, List<AddonItem> detectedAddon) {
        threadFactory.checkOnThread();
        for (AddonItem r : detectedAddon) {
            addonsById.put(r.getAddonId(), r);
        }
        // Example with binders A and B: A's onDetected only stores its items. B's onDetected
        // empties the set, and each waiting listener then gets the combined A+B snapshot.
        pendingBinders.remove(binder);
        if (pendingBinders.isEmpty()) {
            for (AddonListener r : pendingListeners) {
                // Each listener receives its own list, so later map changes do not alter a
                // snapshot it already holds.
                r.onDetected(new ArrayList<>(addonsById.values()));
                activeListeners.add(r);
                mLogger.trace("onAddonDetected() notify onDetected. addonListener={}", r);
            }
            pendingListeners.clear();
        }
    }

    private void handleAdded(AddonBinder binder, final List<AddonItem> addedAddons) {
        threadFactory.checkOnThread();
        for (AddonItem addonItem : addedAddons) {
            addonsById.put(addonItem.getAddonId(), addonItem);
        }
        listenerRegistry.notifyEach(new ListenerRegistry.Callback<AddonListener>() {
            @Override
            public void deliver(AddonListener listener) {
                // A listener that is registered but still waiting for its snapshot is skipped. The
                // items it misses are already in addonsById and will reach it through onDetected.
                if (activeListeners.contains(listener)) {
                    listener.onAdded(addedAddons);
                    mLogger.trace("onAddonAdded() : execute addedAddons={}", addedAddons);
                }
            }
        });
    }

    private void handleUpdated(AddonBinder binder, final List<AddonItem> updatedAddons) {
        threadFactory.checkOnThread();
        for (AddonItem addonItem : updatedAddons) {
            addonsById.put(addonItem.getAddonId(), addonItem);
        }
        listenerRegistry.notifyEach(new ListenerRegistry.Callback<AddonListener>() {
            @Override
            public void deliver(AddonListener listener) {
                if (activeListeners.contains(listener)) {
                    listener.onUpdated(updatedAddons);
                    mLogger.trace("onAddonUpdated() : execute updatedAddons={}", updatedAddons);
                }
            }
        });
    }

    private void notifyCurrent(AddonListener l) {
        threadFactory.checkOnThread();
        // If every binder has already reported, the snapshot is delivered at once. Otherwise
        // handleDetected delivers it when the last binder reports.
        if (pendingBinders.isEmpty()) {
            l.onDetected(new ArrayList<>(addonsById.values()));
            activeListeners.add(l);
            mLogger.trace("notifyCurrentAddon() notify onDetected. addonListener={}", l);
        } else {
            pendingListeners.add(l);
        }
    }

    private void handleRemoved(AddonBinder binder, final List<AddonItem> removedAddons) {
        threadFactory.checkOnThread();
        for (AddonItem addonItem : removedAddons) {
            addonsById.remove(addonItem.getAddonId());
        }
        listenerRegistry.notifyEach(new ListenerRegistry.Callback<AddonListener>() {
            @Override
            public void deliver(AddonListener listener) {
                if (activeListeners.contains(listener)) {
                    listener.onRemoved(removedAddons);
                    mLogger.trace("onAddonRemoved() : execute removedAddons={}", removedAddons);
                }
            }
        });
    }


    private void post(Runnable r) {
        synchronized (closeLock){
            // Tasks posted after shutdown are discarded quietly rather than passed to the
            // shut-down executor.
            if (mClosed) {
                return;
            }
            mExecutorService.execute(r);
        }
    }

    @Override
    public void addListener(final AddonListener l) {
        Preconditions.checkState(!mClosed, "already closed.");

        // The snapshot is computed on the executor, in order with binder events, so it reflects
        // every handler queued before it.
        post(new Runnable() {
            @Override
            public void run() {
                notifyCurrent(l);
            }
        });
        // Registration lets notifyEach reach the listener, but deliveries start only after
        // notifyCurrent adds it to activeListeners.
        listenerRegistry.register(l);
    }

    @Override
    public void removeListener(AddonListener l) {
        Preconditions.checkState(!mClosed, "already closed.");
        listenerRegistry.unregister(l);
        // Clearing both sets stops a pending snapshot and any further incremental events to this
        // listener.
        pendingListeners.remove(l);
        activeListeners.remove(l);
    }

    @Override
    public void close() {
        mLogger.trace("close()");

        Preconditions.checkState(!mClosed, "already closed.");
        // Running shutdown as a task lets the handlers already queued finish first.
        post(new Runnable() {
            @Override
            public void run() {
                shutdown();
            }
        });
        try {
            // On timeout only a warning is logged; close() then returns without waiting longer.
            if (!mExecutorService.awaitTermination(3000, TimeUnit.MILLISECONDS)) {
                mLogger.warn("close() : awaitTermination timeout.");
            }
        } catch (InterruptedException e) {
            // Restore the interrupted status.
            Thread.currentThread().interrupt();
        }
    }


    /**
     * Adapter registered with one binder. It wraps each callback in a task tagged with that binder
     * and sends it through post().
     */
    private final class BinderListener implements AddonListener {
        private final AddonBinder binder;

        private BinderListener(AddonBinder binder) {
            this.binder = binder;
        }

        @Override
        public void onAdded(final List<AddonItem> addedAddon) {
            post(new Runnable() {
                @Override
                public void run() {
                    handleAdded(binder, addedAddon);
                }
            });
        }

        @Override
        public void onDetected(final List<AddonItem> detectedAddons) {
            post(new Runnable() {
                @Override
                public void run() {
                    handleDetected(binder, detectedAddons);
                }
            });
        }

        @Override
        public void onRemoved(final List<AddonItem> removedAddon) {
            post(new Runnable() {
                @Override
                public void run() {
                    handleRemoved(binder, removedAddon);
                }
            });
        }

        @Override
        public void onUpdated(final List<AddonItem> updatedAddon) {
            post(new Runnable() {
                @Override
                public void run() {
                    handleUpdated(binder, updatedAddon);
                }
            });
        }
    }

}
