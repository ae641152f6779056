/*
 * Base for cards drawn as a title, message, action button and background image. The view holder
 * factory inflates the shared layout, and ViewHolder looks up its four views. bindViewHolder fills
 * those views from the subclass's abstract getters and makes the card the button's click listener.
 * The bound button is kept so that setCardButtonEnabled can change it later.
 */
package com.velnenor.hostapp.xea20.features.fota.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hdl.core.utils.HostAppLog;
import com.velnenor.hdl.uicomponents.firstpage.ViewHolderFactory;
import com.velnenor.hostapp.xea20.R;

public abstract class FotaButtonCard extends FotaCard implements View.OnClickListener {

    private static final Class<FotaButtonCard> LOG_TAG = FotaButtonCard.class;

    private Button mButton;

    protected FotaButtonCard() {
        // Every button card shares this one view type id, the same value getViewType returns.
        super(R.id.firmware_update_button_card);
    }

    public static int getViewType() {
        return R.id.firmware_update_button_card;
    }

    @Override
    public void bindViewHolder(Context context, RecyclerView.ViewHolder viewHolder) {
        // The holder must come from FotaButtonCardItemViewHolderFactory; any other holder type
        // throws ClassCastException here.
        final ViewHolder button_vh = (ViewHolder) viewHolder;

        button_vh.titleTextView.setText(getTitle());
        button_vh.messageTextView.setText(getMessage());
        button_vh.button.setText(getButtonText());
        button_vh.button.setOnClickListener(this);
        // Kept so that setCardButtonEnabled can act after binding.
        mButton = button_vh.button;
        button_vh.backgroundImage.setImageDrawable(getBackgroundImage());
    }

    protected abstract Drawable getBackgroundImage();

    protected abstract String getButtonText();

    protected abstract String getMessage();

    protected abstract String getTitle();

    /**
     * Before the first bind there is no button, so the call only logs a warning, and the requested
     * state is not applied later.
     */
    public void setCardButtonEnabled(boolean enabled) {
        if (mButton != null) {
            mButton.setEnabled(enabled);
        } else {
            HostAppLog.w(LOG_TAG, "setCardButtonEnabled: mButton is null.");
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleTextView;
        public final TextView messageTextView;
        public final Button button;
        public final ImageView backgroundImage;

        public ViewHolder(View view) {
            super(view);

            titleTextView = (TextView) view.findViewById(R.id.fota_card_title_text);
            messageTextView = (TextView) view.findViewById(R.id.fota_card_message_text);
            button = (Button) view.findViewById(R.id.fota_card_button);
            backgroundImage = (ImageView) view.findViewById(R.id.fota_card_background_image);
        }
    }

    public static class FotaButtonCardItemViewHolderFactory implements ViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            // attachToRoot is false because the RecyclerView adds the item view itself.
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.fota_button_card, parent, false);
            return new FotaButtonCard.ViewHolder(itemView);
        }
    }
}
