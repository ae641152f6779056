/*
 * Callback with a result code and whether the left and right head units are each on.
 */
package com.velnenor.device;

public interface WearStatusListener {

    void onGetWearStatus(ResultCode pResultCode, boolean pLeftHeadUnitOn, boolean pRightHeadUnitOn);
}
