/*
 * Listener type that receives the reason a firmware update start was blocked.
 */
package com.velnenor.hostapp.xea20.features.fota;

import com.velnenor.hdl.core.utils.ChangeListener;

public interface FotaBlockedListener extends ChangeListener<Xea20FotaController.FotaStartBlockedReason> {}
