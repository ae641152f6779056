/*
 * Listener type for changes whose value is a FotaState, adding nothing.
 */
package com.velnenor.hdl.features.fota.state;

import com.velnenor.hdl.core.utils.ChangeListener;

public interface FotaStateChangeListener extends ChangeListener<FotaState> {
}
