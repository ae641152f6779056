package com.velnenor.hdl.features.fota;

import com.velnenor.hdl.core.utils.ChangeListener;

/**
 * Use this listener to get update about Fota battery status.
 */
public interface OnFotaBatteryCheckListener extends ChangeListener<FotaBatteryStatus> {

}
