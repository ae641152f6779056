/*
 * Progress card shown while the device restarts after an update. It shows an indeterminate bar
 * with the update title, a tips message and a restart summary, all resolved from resources through
 * the context given at construction.
 */
package com.velnenor.hostapp.xea20.features.fota.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.velnenor.hostapp.xea20.R;

public class FotaRebootingCard extends FotaProgressCard {
    private static final Class<FotaCompletedCard> LOG_TAG = FotaCompletedCard.class;
    /**
     * Full progress, which bindViewHolder applies only to determinate bars, while this card
     * reports itself as indeterminate.
     */
    private static final int PROGRESS = 100;
    private final Context mContext;

    public FotaRebootingCard(Context context) {

        mContext = context;
    }

    @Override
    protected Drawable getBackgroundImage() {
        return mContext.getDrawable(R.drawable.card_p_update);
    }

    @Override
    protected int getCurrentProgress() {
        return PROGRESS;
    }

    @Override
    protected String getMessage() {
        return String.format(mContext.getString(R.string.host_strings_firmware_update_tips_txt));
    }

    @Override
    protected String getSummary() {
        return mContext.getString(R.string.host_strings_firmware_update_restart_txt);
    }

    @Override
    protected String getTitle() {
        return mContext.getString(R.string.host_strings_firmware_update_title_txt);
    }

    @Override
    protected boolean isIndeterminate() {
        return true;
    }

    @Override
    void onClosed() {

    }
}
