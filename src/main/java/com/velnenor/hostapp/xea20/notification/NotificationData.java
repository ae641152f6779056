/*
 * Immutable snapshot of the connection state, battery level, low-battery flag and FotaState, built
 * from the feature controllers by createNotificationData. NotificationController.setNotification
 * compares snapshots with equals to decide whether listeners hear about a change, so equals
 * defines what counts as a change.
 */
package com.velnenor.hostapp.xea20.notification;

import android.content.Context;

import com.velnenor.hdl.core.feature.Feature;
import com.velnenor.hdl.features.battery.BatteryController;
import com.velnenor.hdl.features.battery.BatteryLevel;
import com.velnenor.hdl.features.fota.state.FotaState;
import com.velnenor.hostapp.xea20.connection.ConnectionController;
import com.velnenor.hostapp.xea20.connection.ConnectionController.ConnectionState;
import com.velnenor.hostapp.xea20.features.fota.Xea20FotaController;

/**
 * Data to include in a notification. Including various statuses that can be observed from the
 * accessory application.
 */
public class NotificationData {
    public final ConnectionState connectionState;
    public final BatteryLevel batteryLevel;
    public final boolean isLowBattery;
    public final FotaState fotaState;

    /**
     * Private, so instances come only from createNotificationData. While disconnected, the
     * supplied battery level is replaced by BatteryController.DEFAULT_BATTERY_LEVEL. Two
     * disconnected snapshots with different reported levels therefore compare equal and trigger no
     * listener update, while isLowBattery is kept as given.
     */
    private NotificationData(final ConnectionState connectionState,
            final BatteryLevel masterBatteryLevel, final boolean isLowBattery,
            final FotaState fotaState) {

        this.connectionState = connectionState;
        if (connectionState != ConnectionState.DISCONNECTED) {
        this.batteryLevel = masterBatteryLevel;
        } else {
            this.batteryLevel = BatteryController.DEFAULT_BATTERY_LEVEL;
        }
        this.isLowBattery = isLowBattery;
        this.fotaState = fotaState;
    }
    
    /**
     * Creates a new NotificationData instance based on the controllers obtained from {@link Feature}.
     *
     * @param context The context of the HostApp.
     * @return The NotificationData instance based on current values from the controllers.
     */
    public static NotificationData createNotificationData(final Context context) {
        // Each controller is looked up by its feature name and cast to its concrete type on every
        // call.
        ConnectionController connectionController = (ConnectionController) Feature.get("hostapp_feature_connection", context);
        BatteryController batteryController = (BatteryController) Feature.get("hostapp_feature_battery", context);
        Xea20FotaController fotaController = (Xea20FotaController) Feature.get("xea20_feature_fota", context);

        return new NotificationData(connectionController.getConnectionState(), 
                                    batteryController.getBatteryLevel(),
                                    batteryController.isLowBattery(),
                                    fotaController.getFotaState());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }

        if (getClass() != o.getClass()) {
            return false;
        }

        final NotificationData other = (NotificationData) o;
        // Null-safe comparison: two null levels match, otherwise BatteryLevel.equals decides.
        if (this.batteryLevel != null ? !this.batteryLevel.equals(other.batteryLevel)
                : other.batteryLevel != null) {
            return false;
        }
        if (this.isLowBattery != other.isLowBattery) {
            return false;
        }
        // Compared by reference, as the constructor does when checking for DISCONNECTED.
        if (this.connectionState != other.connectionState) {
            return false;
        }

        // FotaState is compared through its isEqual method, null-safe in the same way as the
        // battery level.
        if (this.fotaState != null ? !this.fotaState.isEqual(other.fotaState)
                : other.fotaState != null) {
            return false;
        }

        return true;
    }

    /**
     * Folds the fields in order with multiplier 31: h = 31*(31*(31*c + b) + l) + f, where l is 1
     * for low battery and 0 otherwise.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash = 31 * hash + connectionState.hashCode();
        hash = 31 * hash + batteryLevel.hashCode();
        hash = 31 * hash + (isLowBattery ? 1 : 0);
        hash = 31 * hash + fotaState.hashCode();

        return hash;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("NotificationData{");
        sb.append("connectionState=").append(connectionState);
        // The master and slave parts of the battery level are printed separately.
        sb.append(", batteryLevel(master)=").append(batteryLevel.master);
        sb.append(", batteryLevel(slave)=").append(batteryLevel.slave);
        sb.append(", isLowBattery=").append(isLowBattery);
        sb.append(", fotaState").append(fotaState);
        sb.append("}");
        return sb.toString();
    }
}
