/*
 * Card offering a firmware update. It supplies the title, description, button label and background
 * for the shared button-card layout, and forwards button clicks to a callback supplied by its
 * creator.
 */
package com.velnenor.hostapp.xea20.features.fota.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.velnenor.hostapp.xea20.R;

public class FotaAvailableCard extends FotaButtonCard {

    private final Context mContext;

    private final FotaAvailableCardCallback mCallback;

    public FotaAvailableCard(Context context, FotaAvailableCardCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    protected Drawable getBackgroundImage() {
        return mContext.getDrawable(R.drawable.card_p_update);
    }

    @Override
    protected String getButtonText() {
        return mContext.getString(R.string.host_strings_firmware_update_button_txt);
    }

    @Override
    protected String getMessage() {
        return mContext.getString(R.string.host_strings_firmware_update_description_txt);
    }

    @Override
    protected String getTitle() {
        return mContext.getString(R.string.host_strings_firmware_update_title_txt);
    }

    /**
     * bindViewHolder sets this card as the button's click listener, so every click reaches the
     * callback.
     */
    @Override
    public void onClick(View view) {
        mCallback.onClicked();
    }

    /**
     * Nothing is held that needs releasing when the loader replaces this card.
     */
    @Override
    void onClosed() {

    }

    interface FotaAvailableCardCallback {
        void onClicked();
    }
}
