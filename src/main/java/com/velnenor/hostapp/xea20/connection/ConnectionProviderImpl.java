/*
 * Stores the primary-connection mode as a boolean in the default shared preferences and forwards
 * changes to that preference to the registered mode-change listeners. This object listens to
 * shared preferences only while at least one mode listener is registered. The first registration
 * attaches it, and the removal that leaves the set empty detaches it. A preference that was never
 * written reads as true.
 */
package com.velnenor.hostapp.xea20.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.hostapp.xea20.R;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ConnectionProviderImpl implements SharedPreferences.OnSharedPreferenceChangeListener, ConnectionProvider {

    private Context mContext;
    private final Set<ConnectionController.ConnectionModeChangeListener> mConnectionModeChangeListeners;
    private SharedPreferences mSharedPreferences;

    private final Object mLock = new Object();

    public ConnectionProviderImpl(Context context) {
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        mConnectionModeChangeListeners = new CopyOnWriteArraySet<>();
    }

    /**
     * The loop runs outside the lock, and the copy-on-write set iterates over a snapshot, so a
     * listener that unregisters during its callback does not disturb the loop.
     */
    private void notifyConnectionModeChange(boolean isMultiPointMode) {
        Set<ConnectionController.ConnectionModeChangeListener> listeners;
        synchronized (mLock) {
            listeners = mConnectionModeChangeListeners;
        }

        for (ConnectionController.ConnectionModeChangeListener listener : listeners) {
            listener.onConnectionModeChange(isMultiPointMode);
        }

    }

    @Override
    public boolean isPrimaryConnectionEnabled() {
        // Returns true when the key has never been written.
        return mSharedPreferences.getBoolean(mContext.getString(R.string.primary_connection_pref_key), true);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Changes to any other key are ignored, and the new value is read with the same default of
        // true.
        if (mContext.getString(R.string.primary_connection_pref_key).equals(key)) {
            notifyConnectionModeChange(prefs.getBoolean(key, true));
        }
    }

    @Override
    public void registerConnectionModeChangeListener(ConnectionController.ConnectionModeChangeListener listener) {
        synchronized (mLock) {
            // The size check and the add share the lock with unregister, so attaching and
            // detaching the preference listener follow the set changing between empty and
            // non-empty.
            if (mConnectionModeChangeListeners.size() == 0) {
                mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
            }
            mConnectionModeChangeListeners.add(listener);
        }
    }

    @Override
    public void setPrimaryConnectionEnabled(boolean primaryConnectionEnabled) {
        // The write is asynchronous, and while listeners are registered it comes back through
        // onSharedPreferenceChanged.
        mSharedPreferences.edit()
                .putBoolean(mContext.getString(R.string.primary_connection_pref_key), primaryConnectionEnabled)
                .apply();
    }

    @Override
    public void unregisterConnectionModeChangeListener(ConnectionController.ConnectionModeChangeListener listener) {
        synchronized (mLock) {
            mConnectionModeChangeListeners.remove(listener);
            if (mConnectionModeChangeListeners.size() == 0) {
                mSharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
            }
        }
    }
}
