/*
 * Decides whether the low-battery alert card should appear. onStartLoading must run first: it
 * fetches the battery controller and registers three inner listeners for level, charger and
 * low-battery changes, then registers with the accessory controller and the last accessory. Each
 * callback reports changed content, and the low-battery one also stores the flag. loadInBackground
 * combines the flag, the charging state and the accessory connection to build a LowBatteryItem or
 * return null, and onReset removes the same registrations.
 */
package com.velnenor.hdl.features.battery.ui;

import com.velnenor.hdl.core.accessory.Accessory;
import com.velnenor.hdl.core.accessory.AccessoryConnectionStateListener;
import com.velnenor.hdl.core.accessory.AccessoryController;
import com.velnenor.hdl.core.accessory.AccessoryListener;
import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hdl.features.battery.BatteryLevel;
import com.velnenor.hdl.features.battery.BatteryLevelListener;
import com.velnenor.hdl.features.battery.ChargerConnectionListener;
import com.velnenor.hdl.features.battery.LowBatteryListener;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItemLoader;

/**
 * FirstPageItemLoader that handles low battery alerts item updates.
 */
public class LowBatteryItemLoader<T> extends FirstPageItemLoader implements
        AccessoryConnectionStateListener, AccessoryListener<T>, BatteryLevelListener {

    private int mAlertTitleResId;
    private int mAlertTextResId;
    private int mAlertImageResId;

    private Accessory<T> mAccessory;

    private BatteryController mBatteryController;
    private BatteryLevel mBatteryLevel = BatteryController.DEFAULT_BATTERY_LEVEL;
    /**
     * Set only by mLowBatteryListener; false until the controller first reports low battery.
     */
    private boolean mIsLowBattery;

    private AccessoryController<T> mAccessoryController;

    /**
     * A level change stores nothing here; it only reports changed content so the alert is
     * re-evaluated.
     */
    private final BatteryLevelListener mBatteryLevelListener = new BatteryLevelListener() {
        @Override
        public void onChange(BatteryLevel batteryLevel) {
            onContentChanged();
        }
    };

    private final LowBatteryListener mLowBatteryListener = new LowBatteryListener() {
        @Override
        public void onChange(Boolean lowBattery) {
            mIsLowBattery = lowBattery;
            onContentChanged();
        }
    };

    /**
     * The charger flag is not stored because loadInBackground asks mBatteryController.isCharging
     * directly.
     */
    private final ChargerConnectionListener mChargerConnectionListener = new ChargerConnectionListener() {
        @Override
        public void onChange(Boolean chargerConnected) {
            onContentChanged();
        }
    };

    public LowBatteryItemLoader(int viewTypeId, int alertImageId, int alertTitleId, int alertTextId) {
        super(viewTypeId);
        mAlertImageResId = alertImageId;
        mAlertTitleResId = alertTitleId;
        mAlertTextResId = alertTextId;
    }

    @Override
    protected FirstPageItem loadInBackground() {
        // Every condition must hold: the accessory and controller are set, the accessory is
        // connected, the low flag is true and no charging is reported. For example, once
        // isCharging returns true, the next load returns null.
        if (mAccessory != null && mAccessory.isConnected() && mBatteryController != null
                && mIsLowBattery && !mBatteryController.isCharging()) {
            return new LowBatteryItem(mViewType, mAlertImageResId, mAlertTitleResId, mAlertTextResId);
        }
        return null;
    }

    @Override
    public void onAccessoryConnected() {
        onContentChanged();
    }

    @Override
    public void onAccessoryConnectionFailed(
            AccessoryConnectionStateListener.ConnectionFailedType type) {
    }

    @Override
    public void onAccessoryDisconnected() {
        onContentChanged();
    }

    @Override
    public void onChange(BatteryLevel batteryLevel) {
        if (!mBatteryLevel.equals(batteryLevel)) {
            mBatteryLevel = batteryLevel;
            onContentChanged();
        }
    }

    @Override
    public void onNewAccessory(Accessory<T> accessory) {
        // Unregisters the old accessory before replacing it so only the current one reports
        // connection changes to this loader.
        if (mAccessory != null) {
            mAccessory.unregisterConnectionStateListener(this);
        }
        mAccessory = accessory;
        mAccessory.registerConnectionStateListener(this);
    }

    @Override
    protected void onReset() {
        // Unregisters the same listener objects that onStartLoading registered, so it depends on
        // onStartLoading having set both controllers and mAccessory.
        mBatteryController.unregisterBatteryLevelListener(mBatteryLevelListener);
        mBatteryController.unregisterChargerConnectionListener(mChargerConnectionListener);
        mBatteryController.unregisterLowBatteryListener(mLowBatteryListener);
        mAccessoryController.unregisterAccessoryListener(this);
        mAccessory.unregisterConnectionStateListener(this);
    }

    @Override
    protected void onStartLoading() {
        mBatteryController = (BatteryController) Feature.get("hostapp_feature_battery",
                getContext());
        mBatteryController.registerBatteryLevelListener(mBatteryLevelListener);
        mBatteryController.registerChargerConnectionListener(mChargerConnectionListener);
        mBatteryController.registerLowBatteryListener(mLowBatteryListener);

        mAccessoryController = (AccessoryController<T>) Feature.get(
                "hdl_feature_accessory", getContext());
        mAccessoryController.registerAccessoryListener(this);

        // The accessory is taken from the controller at once, so the first load can check its
        // connection without waiting for onNewAccessory.
        mAccessory = mAccessoryController.getLastAccessory();
        mAccessory.registerConnectionStateListener(this);
    }
}
