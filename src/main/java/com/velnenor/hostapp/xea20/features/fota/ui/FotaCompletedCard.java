/*
 * Card shown after an update finishes. It shows the completion message and background, and its
 * button returns the controller to FOTA_NOT_RUNNING.
 */
package com.velnenor.hostapp.xea20.features.fota.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.fota.state.FotaStateType;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.features.fota.Xea20FotaController;

public class FotaCompletedCard extends FotaButtonCard {

    private static final Class<FotaCompletedCard> LOG_TAG = FotaCompletedCard.class;

    private final Context mContext;

    private final Xea20FotaController mFotaController;

    public FotaCompletedCard(Context context, Xea20FotaController fotaController) {
        mContext = context;
        mFotaController = fotaController;
    }

    @Override
    protected Drawable getBackgroundImage() {
        return mContext.getDrawable(R.drawable.card_p_ud_end);
    }

    @Override
    protected String getButtonText() {
        return mContext.getString(R.string.host_strings_firmware_update_complete_button_txt);
    }

    @Override
    protected String getMessage() {
        return mContext.getString(R.string.host_strings_firmware_update_complete_txt);
    }

    @Override
    protected String getTitle() {
        return mContext.getString(R.string.host_strings_firmware_update_title_txt);
    }

    @Override
    public void onClick(View view) {
        HostAppLog.d(LOG_TAG, "onClick");
        // When the state actually changes, listeners such as the card loader are notified; the
        // loader's default case yields no card, so this card is removed.
        mFotaController.setFotaState(FotaStateType.FOTA_NOT_RUNNING, null);
    }

    /**
     * Nothing is held that needs releasing when the loader replaces this card.
     */
    @Override
    void onClosed() {

    }
}
