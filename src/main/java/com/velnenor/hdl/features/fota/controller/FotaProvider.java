package com.velnenor.hdl.features.fota.controller;

import com.velnenor.hdl.features.fota.OnFotaBatteryCheckListener;
import com.velnenor.hdl.features.fota.OnFotaNeededListener;
import com.velnenor.hdl.features.fota.storage.FotaImage;

import java.util.List;

/**
 * Interface representing a Fota Provider which will handle the fota operations.
 */
public interface FotaProvider {

    /**
     * @return The min battery level required on the host device to execute firmware update.
     */
    int getMinRequiredDeviceBatteryLevel();

    /**
     * @return The min battery level required on the phone to execute firmware update.
     */
    int getMinRequiredPhoneBatteryLevel();

    /**
     * Check battery status of both device and phone.
     *
     * @param fotaBatteryCheckListener The Listener which should be notified about the battery
     *                                 status.
     */
    void requestBatteryCheck(OnFotaBatteryCheckListener fotaBatteryCheckListener);

    /**
     * Invoke FOTA-needed check providing caches <code>fotaImages</code>.
     * The result of the check should be passed to <code>fotaUpdateNeededListener</code>.
     */
    void requestFotaUpdateNeededCheck(List<FotaImage> fotaImages,
            OnFotaNeededListener fotaUpdateNeededListener);

    /**
     * Request the notification to be updated.
     */
    void requestNotificationUpdate();

    /**
     * Start Fota procedure in the host device using <code>fotaImage</code>.
     *
     * @param fotaImage The image to apply to device.
     */
    void startFota(FotaImage fotaImage);
}
