/*
 * Kinds of update state; FotaStateFactory builds an object for each except FOTA_EXTRA_STATE.
 */
package com.velnenor.hdl.features.fota.state;

public enum FotaStateType {
    FOTA_NOT_RUNNING,
    FOTA_NEW_FIRMWARE_AVAILABLE,
    FOTA_PREPARING_TO_TRANSFER,
    FOTA_TRANSFERRING,
    FOTA_VALIDATING_IMAGE,
    FOTA_TRANSFER_COMPLETE,
    FOTA_REBOOTING,
    FOTA_COMPLETE,
    FOTA_FAILED,
    FOTA_EXTRA_STATE
}
