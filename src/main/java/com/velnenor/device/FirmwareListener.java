/*
 * Firmware version callbacks, giving either one string or the version split into hi and lo parts.
 */
package com.velnenor.device;

public interface FirmwareListener {

    void onGetFirmware(ResultCode pResultCode, String pFirmwareVersion);

    void onGetFirmware(ResultCode pResultCode, String pFirmwareVersionHi, String pFirmwareVersionLo);
}
