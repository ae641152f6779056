/*
 * Started, unbindable Android service that keeps a connection-state listener attached to whichever
 * accessory is current. On creation it fetches the shared AccessoryController, listens for new
 * accessories and registers with the last accessory. onNewAccessory moves that registration to the
 * replacement, and onDestroy removes both registrations. Subclasses must implement
 * onAccessoryConnectionFailed, while connect and disconnect events are ignored here.
 */
package com.velnenor.hdl.core.accessory;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;

public abstract class AccessoryService<T> extends Service implements AccessoryConnectionStateListener, AccessoryListener<T> {

    private static final Class<AccessoryService> LOG_TAG = AccessoryService.class;
    private Accessory<T> mCurrentAccessory;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        HostAppLog.d(LOG_TAG, "Creating service");
        @SuppressWarnings("unchecked")
        AccessoryController<T> accessoryController = (AccessoryController<T>) Feature.get(
                AccessoryController.FEATURE_NAME,
                getApplication());
        accessoryController.registerAccessoryListener(this);
        mCurrentAccessory = accessoryController.getLastAccessory();
        // Registering here is what lets a subclass's onAccessoryConnectionFailed receive events
        // from the current accessory.
        mCurrentAccessory.registerConnectionStateListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        HostAppLog.d(LOG_TAG, "Destroyed service");
        @SuppressWarnings("unchecked")
        AccessoryController<T> accessoryController = (AccessoryController<T>) Feature.get(
                AccessoryController.FEATURE_NAME,
                getApplication());
        accessoryController.unregisterAccessoryListener(this);
        // Unregisters from the accessory held at destroy time, which may differ from the one seen
        // in onCreate after an onNewAccessory call.
        mCurrentAccessory.unregisterConnectionStateListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Keep the service running until stopService is called.
        return START_STICKY;
    }

    @Override
    public void onAccessoryConnected() {
        // Do nothing.
    }

    @Override
    public void onAccessoryDisconnected() {
        // Do nothing.
    }

    @Override
    public void onNewAccessory(Accessory<T> newAccessory) {
        // Unregistering from the old accessory first stops its state events from reaching this
        // service after the switch.
        mCurrentAccessory.unregisterConnectionStateListener(this);
        mCurrentAccessory = newAccessory;
        mCurrentAccessory.registerConnectionStateListener(this);
    }
}
