/*
 * Sends not-licensed broadcasts on to per-add-on listeners. The action name comes from the
 * configuration's meta-data key, and the add-on package comes from the "extra_package" extra. The
 * listener registered under that package's ApkLicenseItemId is called, and at most one listener is
 * held per add-on.
 */
package com.velnenor.agent.asset.validation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.google.common.base.Strings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BroadcastReceiver class for not-licensed addon remove.
 *
 * If an addon was judged as "not licensed", this class receive the broadcast.
 */
public class ApkLicenseReceiver extends BroadcastReceiver {

    private final Logger mLogger = LoggerFactory.getLogger(ApkLicenseReceiver.class);

    private final ApkLicenseConfiguration configuration;

    /**
     * A ConcurrentHashMap, because onReceive reads it on the broadcast thread while monitors
     * register and unregister from other threads.
     */
    private final Map<ApkLicenseItemId, LicenseRemovedListener> listeners =
            new ConcurrentHashMap<>();

    public ApkLicenseReceiver(final ApkLicenseConfiguration configuration) {
        this.configuration = configuration;
    }

    private String getNotLicensedAction() {
        // For example, a meta-data key of "a.b" gives the action "a.b.ACTION_NOT_LICENSED".
        return configuration.getMetadataKey() + ".ACTION_NOT_LICENSED";
    }

    private void notifyListener(final ApkLicenseItemId itemId) {
        LicenseRemovedListener listener = listeners.get(itemId);
        // Packages with no registered listener are ignored.
        if (listener != null) {
            listener.onNotLicensed();
        }
    }

    public IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getNotLicensedAction());
        return intentFilter;
    }

    public void unregister(final ApkLicenseItemId itemId) {
        listeners.remove(itemId);
    }

    public void register(final ApkLicenseItemId itemId, final LicenseRemovedListener listener) {
        // put replaces any listener already registered for the item.
        listeners.put(itemId, listener);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Bundle data = intent.getExtras();
        // Both a matching action and a non-null extras bundle are required. Any other intent is
        // ignored without a log entry.
        if (getNotLicensedAction().equals(intent.getAction()) && data != null) {
            mLogger.trace("not-licenced addon detected.");
            final String addonPackage = data.getString("extra_package");
            // A missing or empty package extra ends handling with only a trace log.
            if (Strings.isNullOrEmpty(addonPackage)) {
                mLogger.trace("failed to get not-licenced addon package");
                return;
            }
            mLogger.debug("start removing not-licenced addon. package :{}", addonPackage);
            // A newly built id finds the registered entry because ids are compared by package
            // name.
            notifyListener(ApkLicenseItemId.of(addonPackage));
        }
    }

    public interface LicenseRemovedListener {
        void onNotLicensed();
    }
}
