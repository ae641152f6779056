package com.velnenor.agent.asset.core.addon.item;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.velnenor.agent.asset.addon.AddonBinder;
import com.velnenor.agent.asset.addon.AddonListener;
import com.velnenor.agent.asset.core.license.LicenseChecker;
import com.velnenor.agent.asset.core.license.LicenseListener;
import com.velnenor.agent.asset.core.license.LicenseState;
import com.velnenor.agent.asset.core.license.LicensedItem;
import com.velnenor.agent.asset.core.thread.ListenerRegistry;
import com.velnenor.agent.asset.core.thread.NamedThreadFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Binds add-ons delivered as installed APKs. It scans the installed packages once, follows
 * package installs, updates and removals, and follows the license state of each item through the
 * {@link LicenseChecker}. Subclasses decide which packages are add-ons in
 * {@link #createItem(AddonItemId)}.
 *
 * An item whose license the checker does not support (signature not on the allow list, or no
 * license service declared) is reported with the INCORRECT state. All item state is kept on one
 * executor thread.
 */
public abstract class AddonFactory implements AddonBinder {

    private static final Logger sLogger = LoggerFactory.getLogger(AddonFactory.class);

    private final Context mContext;
    private final LicenseChecker mLicenseChecker;
    private final NamedThreadFactory mThreadFactory;
    private final ExecutorService mExecutorService;
    private final ListenerRegistry<AddonListener> mListenerRegistry = new ListenerRegistry<>();
    private final Map<AddonItemId, AddonItem> mItems = new HashMap<>();
    private final Map<AddonItemId, LicenseListener> mLicenseListeners = new HashMap<>();
    private final BroadcastReceiver mPackageReceiver;
    private final Object mCloseLock = new Object();
    private volatile boolean mClosed;
    private boolean mScanned;

    protected AddonFactory(final Context context, final LicenseChecker licenseChecker) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mLicenseChecker = licenseChecker;
        mThreadFactory = new NamedThreadFactory(getClass().getSimpleName());
        mExecutorService = Executors.newSingleThreadExecutor(mThreadFactory);
        mPackageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context ctx, final Intent intent) {
                onPackageChanged(intent);
            }
        };
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        mContext.registerReceiver(mPackageReceiver, filter);
    }

    /**
     * Returns the context the add-on packages are read with.
     */
    protected Context getContext() {
        return mContext;
    }

    /**
     * Builds the item for the given package, or returns null when the package is no add-on of
     * this factory's kind.
     */
    protected abstract AddonItem createItem(AddonItemId itemId);

    @Override
    public void addListener(final AddonListener l) {
        mListenerRegistry.register(l);
        post(new Runnable() {
            @Override
            public void run() {
                scanIfNeeded();
                l.onDetected(new ArrayList<com.velnenor.agent.asset.addon.AddonItem>(mItems.values()));
            }
        });
    }

    @Override
    public void removeListener(final AddonListener l) {
        mListenerRegistry.unregister(l);
    }

    @Override
    public void close() {
        synchronized (mCloseLock) {
            if (mClosed) {
                return;
            }
            mClosed = true;
        }
        mContext.unregisterReceiver(mPackageReceiver);
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                for (final Map.Entry<AddonItemId, LicenseListener> e : mLicenseListeners.entrySet()) {
                    final AddonItem item = mItems.get(e.getKey());
                    if (item != null) {
                        mLicenseChecker.removeListener(item.getLicenseState().getItemId(), e.getValue());
                    }
                }
                mLicenseListeners.clear();
                mItems.clear();
            }
        });
        mExecutorService.shutdown();
        try {
            if (!mExecutorService.awaitTermination(3000, TimeUnit.MILLISECONDS)) {
                sLogger.warn("close() : awaitTermination timeout.");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mListenerRegistry.close();
    }

    private void post(final Runnable r) {
        synchronized (mCloseLock) {
            if (mClosed) {
                return;
            }
            mExecutorService.execute(r);
        }
    }

    private void scanIfNeeded() {
        mThreadFactory.checkOnThread();
        if (mScanned) {
            return;
        }
        mScanned = true;
        final List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(0);
        for (final PackageInfo info : packages) {
            if (mContext.getPackageName().equals(info.packageName)) {
                continue;
            }
            final AddonItem item = track(AddonItemId.fromPackageName(info.packageName));
            if (item != null) {
                sLogger.trace("scan() : addon found. item={}", item);
            }
        }
    }

    /**
     * Creates and stores the item for the package and starts following its license; returns null
     * when the package is no add-on.
     */
    private AddonItem track(final AddonItemId itemId) {
        AddonItem item = createItem(itemId);
        if (item == null) {
            return null;
        }
        final LicensedItem licensedItem = item.getLicenseState().getItemId();
        final LicenseListener listener = new ItemLicenseListener(itemId);
        if (mLicenseChecker.addListenerIfSupported(licensedItem, listener)) {
            mLicenseListeners.put(itemId, listener);
        } else {
            sLogger.debug("track() : license not supported. itemId={}", itemId);
            item = item.rebind(new LicenseState(licensedItem,
                    LicenseState.ValidationState.INCORRECT, System.currentTimeMillis()));
        }
        mItems.put(itemId, item);
        return item;
    }

    private AddonItem untrack(final AddonItemId itemId) {
        final AddonItem item = mItems.remove(itemId);
        final LicenseListener listener = mLicenseListeners.remove(itemId);
        if (item != null && listener != null) {
            mLicenseChecker.removeListener(item.getLicenseState().getItemId(), listener);
        }
        return item;
    }

    private void onPackageChanged(final Intent intent) {
        final Uri data = intent.getData();
        if (data == null) {
            return;
        }
        final String packageName = data.getSchemeSpecificPart();
        final String action = intent.getAction();
        final boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        // An update sends REMOVED and ADDED with EXTRA_REPLACING before REPLACED; only REPLACED
        // is handled for it.
        if (replacing && !Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!mScanned) {
                    return;
                }
                handlePackageChanged(action, AddonItemId.fromPackageName(packageName));
            }
        });
    }

    private void handlePackageChanged(final String action, final AddonItemId itemId) {
        mThreadFactory.checkOnThread();
        sLogger.trace("handlePackageChanged() : action={}, itemId={}", action, itemId);
        if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            final AddonItem removed = untrack(itemId);
            if (removed != null) {
                notifyEach(Event.REMOVED, removed);
            }
            return;
        }
        final AddonItem old = untrack(itemId);
        final AddonItem item = track(itemId);
        if (item != null) {
            notifyEach(old != null ? Event.UPDATED : Event.ADDED, item);
        } else if (old != null) {
            notifyEach(Event.REMOVED, old);
        }
    }

    private void handleLicense(final AddonItemId itemId, final LicenseState state) {
        mThreadFactory.checkOnThread();
        final AddonItem item = mItems.get(itemId);
        if (item == null || !mLicenseListeners.containsKey(itemId)) {
            return;
        }
        if (item.getLicenseState().getState() == state.getState()) {
            return;
        }
        final AddonItem rebound = item.rebind(state);
        mItems.put(itemId, rebound);
        notifyEach(Event.UPDATED, rebound);
    }

    private enum Event { ADDED, UPDATED, REMOVED }

    private void notifyEach(final Event event, final AddonItem item) {
        final List<com.velnenor.agent.asset.addon.AddonItem> items =
                Collections.<com.velnenor.agent.asset.addon.AddonItem>singletonList(item);
        mListenerRegistry.notifyEach(new ListenerRegistry.Callback<AddonListener>() {
            @Override
            public void deliver(final AddonListener listener) {
                switch (event) {
                    case ADDED:
                        listener.onAdded(items);
                        break;
                    case UPDATED:
                        listener.onUpdated(items);
                        break;
                    default:
                        listener.onRemoved(items);
                        break;
                }
            }
        });
    }

    /**
     * Hands license results, which arrive on the license thread, over to this factory's thread.
     */
    private final class ItemLicenseListener implements LicenseListener {
        private final AddonItemId mItemId;

        private ItemLicenseListener(final AddonItemId itemId) {
            mItemId = itemId;
        }

        private void onState(final LicenseState state) {
            post(new Runnable() {
                @Override
                public void run() {
                    handleLicense(mItemId, state);
                }
            });
        }

        @Override
        public void onLicenseChanged(final LicenseState state) {
            onState(state);
        }

        @Override
        public void onLicenseRemoved(final LicenseState state) {
            onState(state);
        }
    }
}
