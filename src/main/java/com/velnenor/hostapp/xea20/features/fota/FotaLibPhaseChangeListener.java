/*
 * Listener type that receives changes of the device library's FotaPhase.
 */
package com.velnenor.hostapp.xea20.features.fota;

import com.velnenor.device.FotaPhase;
import com.velnenor.hdl.core.utils.ChangeListener;

public interface FotaLibPhaseChangeListener extends ChangeListener<FotaPhase> {}
