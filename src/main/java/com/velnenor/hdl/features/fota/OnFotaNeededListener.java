package com.velnenor.hdl.features.fota;

import com.velnenor.hdl.core.utils.ChangeListener;
import com.velnenor.hdl.features.fota.storage.FotaImage;

import java.util.List;

/**
 * Use this listener to handle episodes of Fota checks. When the check
 * is finished, this listener will be triggered by the outcome.
 */
public interface OnFotaNeededListener extends ChangeListener<List<FotaImage>> {
}
