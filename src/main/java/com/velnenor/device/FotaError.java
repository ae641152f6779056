/*
 * Reasons a firmware update can end, each reported by FotaManager through FotaListener.onError.
 */
package com.velnenor.device;

public enum FotaError {

    OnNormalError,
    AttachToCaseTimeoutError,
    OnFotaError,
    RemovedFromCaseError,
    DeviceError,
    TimeoutError,
    OnFotaAborted;
}
