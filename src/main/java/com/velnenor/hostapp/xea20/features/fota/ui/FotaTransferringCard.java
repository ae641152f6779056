package com.velnenor.hostapp.xea20.features.fota.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.velnenor.hdl.features.fota.state.FotaState;
import com.velnenor.hdl.features.fota.state.FotaStateTransferring;
import com.velnenor.hostapp.xea20.R;
import com.velnenor.hostapp.xea20.features.fota.Xea20FotaController;

/**
 * Class responsible for rendering the FOTA card when the update is in progress.
 */
public class FotaTransferringCard extends FotaProgressCard {
    /**
     * The log tag uses FotaAvailableCard's class, so messages from this card are logged under that
     * name.
     */
    private static final Class<FotaAvailableCard> LOG_TAG = FotaAvailableCard.class;
    private static final int COMPLETE_PROGRESS = 100;
    private final Context mContext;

    private final Xea20FotaController mFotaController;

    /**
     * Constructor of the class, initiates the external resources.
     *
     * @param context Context for getting resources.
     * @param fotaController Controller providing the current FOTA state.
     */
    public FotaTransferringCard(Context context, Xea20FotaController fotaController) {
        mContext = context;
        mFotaController = fotaController;
    }

    /**
     * @return Title for the progress card.
     */
    @Override
    protected String getTitle() {
        return mContext.getString(R.string.host_strings_firmware_update_title_txt);
    }

    /**
     * @return Message for the progress card.
     */
    @Override
    protected String getMessage() {
        // The tips string has no arguments passed, so any format specifier in it would throw.
        return String.format(mContext.getString(R.string.host_strings_firmware_update_tips_txt));
    }

    /**
     * @return Summary for the progress card.
     */
    @Override
    protected String getSummary() {
        // The progress number is passed as a string, so the format resource has to use a string
        // placeholder for it.
        return String.format(
                mContext.getString(R.string.host_strings_firmware_update_process_txt),
                Integer.toString(getCurrentProgress()));
    }

    /**
     * @return Background image for the progress card.
     */
    @Override
    protected Drawable getBackgroundImage() {
        return mContext.getDrawable(R.drawable.card_p_update);
    }

    /**
     * @return Current progress of the update.
     */
    @Override
    protected int getCurrentProgress() {
        // Progress is read live from the controller on every call; it is 100 once the transfer is
        // complete, and 0 for any state other than transferring or complete.
        FotaState state = mFotaController.getFotaState();
        switch (state.getType()) {
            case FOTA_TRANSFERRING:
                return ((FotaStateTransferring) state).getProgress();
            case FOTA_TRANSFER_COMPLETE:
                return COMPLETE_PROGRESS;
            default:
                return 0;
        }
    }

    /**
     * Called when the card is closed.
     */
    @Override
    void onClosed() {
        // No implementation needed
    }


    /**
     * FOTA progress bar can never have indeterminate state. Always returns false.
     */
    @Override
    protected boolean isIndeterminate() {
        return false;
    }
}
