/*
 * Decides, on each load, whether the connection-and-battery card should appear and with which
 * values. onStartLoading must run first: it fetches the battery and accessory controllers,
 * registers this object with them and with the last accessory, and seeds the connection flag.
 * Connection and battery callbacks then update mIsConnected and mBatteryLevel and report changed
 * content. loadInBackground reads that state to build a ConnectionBatteryItem or return null.
 */
package com.velnenor.hdl.features.battery.ui;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hdl.features.battery.BatteryLevel;
import com.velnenor.hdl.features.battery.BatteryLevelListener;
import com.velnenor.hdl.features.battery.R;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItemLoader;
import com.velnenor.hdl.uicomponents.firstpage.UiStatus;

/**
 * FirstPageItemLoader that handles battery and connection item updates.
 */
public class ConnectionBatteryItemLoader<T> extends FirstPageItemLoader implements
        AccessoryConnectionStateListener, AccessoryListener<T>, BatteryLevelListener {
    private static final Class<ConnectionBatteryItemLoader> LOG_TAG = ConnectionBatteryItemLoader.class;

    private final int mConnectedResId;

    private boolean mIsConnected = false;
    private BatteryController mBatteryController;
    /**
     * Holds the latest level from onChange; until the first callback it is the controller's
     * default level.
     */
    private BatteryLevel mBatteryLevel = BatteryController.DEFAULT_BATTERY_LEVEL;

    private UiStatus mItemStatus;

    private Accessory<T> mAccessory;

    private AccessoryController<T> mAccessoryController;

    public ConnectionBatteryItemLoader(int connectedResId, int viewTypeId, UiStatus itemStatus) {
        super(viewTypeId);
        mConnectedResId = connectedResId;
        mItemStatus = itemStatus;
    }

    /**
     * Picks the charging drawable while the controller reports charging, otherwise the plain
     * battery drawable; mBatteryController must already be set by onStartLoading.
     */
    private int getChargingStateIcon() {
        int chargerId;
        if (mBatteryController.isCharging()) {
            chargerId = R.drawable.charging_battery_level;
        } else {
            chargerId = R.drawable.battery_level;
        }
        return chargerId;
    }

    @Override
    public FirstPageItem loadInBackground() {
        FirstPageItem connectionbatteryItem = null;
        // A card is built only when the status is enabled, the accessory is connected and the
        // master level is above zero, so a master of 0 or below yields null. The connected flag is
        // passed as true because this branch runs only while connected.
        if (mItemStatus.isEnabled() && mIsConnected) {
            if (mBatteryLevel.master > 0) {
                connectionbatteryItem = new ConnectionBatteryItem(mConnectedResId, true,
                        getChargingStateIcon(), mBatteryLevel.master, mViewType);
            }
        }
        return connectionbatteryItem;
    }

    @Override
    public void onAccessoryConnected() {
        HostAppLog.d(LOG_TAG, "onAccessoryConnected");
        // Reports a change only on a real transition, so repeated connect events do not trigger
        // reloads.
        if (!mIsConnected) {
            mIsConnected = true;
            onContentChanged();
        }
    }

    @Override
    public void onAccessoryConnectionFailed(ConnectionFailedType type) {
        HostAppLog.d(LOG_TAG, "onAccessoryConnectionFailed: type=" + type);
    }

    @Override
    public void onAccessoryDisconnected() {
        HostAppLog.d(LOG_TAG, "onAccessoryDisconnected");
        if (mIsConnected) {
            mIsConnected = false;
            onContentChanged();
        }
    }

    @Override
    public void onChange(BatteryLevel newLevel) {
        HostAppLog.d(LOG_TAG, "onChange: master=" + newLevel.master + ", slave=" + newLevel.slave);
        // The stored level is replaced only when it differs, yet changed content is reported on
        // every callback.
        if (!mBatteryLevel.equals(newLevel)) {
            mBatteryLevel = newLevel;
        }
        onContentChanged();
    }

    @Override
    public void onNewAccessory(Accessory<T> accessory) {
        HostAppLog.d(LOG_TAG, "onNewAccessory");
        // The previous accessory is unregistered before the swap so it no longer calls back into
        // this loader.
        if (mAccessory != null) {
            mAccessory.unregisterConnectionStateListener(this);
        }
        mAccessory = accessory;
        mAccessory.registerConnectionStateListener(this);
    }

    @Override
    public void onReset() {
        if (mBatteryController != null) {
            mBatteryController.unregisterBatteryLevelListener(this);
        }
    }

    @Override
    public void onStartLoading() {
        mBatteryController = (BatteryController) Feature.get("hostapp_feature_battery",
                getContext());
        mBatteryController.registerBatteryLevelListener(this);

        mAccessoryController = (AccessoryController<T>) Feature.get(
                "hdl_feature_accessory", getContext());
        mAccessoryController.registerAccessoryListener(this);

        // Connection state is read after the listener is registered, seeding mIsConnected for the
        // first load.
        mAccessory = mAccessoryController.getLastAccessory();
        mAccessory.registerConnectionStateListener(this);
        mIsConnected = mAccessory.isConnected();
    }
}
