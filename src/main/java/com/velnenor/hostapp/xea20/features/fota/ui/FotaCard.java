/*
 * Base for first-page firmware update cards; the loader calls onClosed on a card when it replaces
 * it.
 */
package com.velnenor.hostapp.xea20.features.fota.ui;

import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;

abstract class FotaCard extends FirstPageItem {

    public FotaCard(int viewType) {
        super(viewType);
    }

    abstract void onClosed();
}
