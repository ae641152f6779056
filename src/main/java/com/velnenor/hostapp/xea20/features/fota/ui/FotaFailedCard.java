/*
 * Card shown after a failed firmware update. It supplies a title, a failure message, a background
 * and an OK button to the FotaButtonCard base, which renders them. Tapping OK clears the failed
 * state and asks the controller to prepare again.
 */
package com.velnenor.hostapp.xea20.features.fota.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.features.fota.state.FotaStateType;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.features.fota.Xea20FotaController;

/**
 * A card that displays failed text.
 */
public class FotaFailedCard extends FotaButtonCard {

    private static final Class<FotaFailedCard> LOG_TAG = FotaFailedCard.class;

    private final Context mContext;
    private final Xea20FotaController mFotaController;

    public FotaFailedCard(Context context, Xea20FotaController fotaController) {
        mContext = context;
        mFotaController = fotaController;
    }

    @Override
    protected Drawable getBackgroundImage() {
        return mContext.getDrawable(R.drawable.card_p_update);
    }

    @Override
    protected String getButtonText() {
        return mContext.getString(R.string.host_strings_ok_txt);
    }

    @Override
    protected String getMessage() {
        return mContext.getString(R.string.host_strings_firmware_update_failure_txt);

    }

    @Override
    protected String getTitle() {
        return mContext.getString(R.string.host_strings_firmware_update_title_txt);
    }

    @Override
    void onClosed() {

    }

    @Override
    public void onClick(View view) {
        // The state is set to FOTA_NOT_RUNNING before prepare is called, so prepare runs with the
        // controller already out of the failed state; null is passed as setFotaState's second
        // argument.
        HostAppLog.d(LOG_TAG, "onClick");
        mFotaController.setFotaState(FotaStateType.FOTA_NOT_RUNNING, null);
        mFotaController.prepare();
    }
}
