/*
 * Abstract card that binds a title, a message, a background image, a progress bar and a summary
 * into a RecyclerView holder, with subclasses supplying each value through the abstract getters.
 * Instances use the firmware_update_progress_card id as their view type. The nested factory
 * inflates fota_progress_card into a ViewHolder, whose views bindViewHolder then fills.
 */
package com.velnenor.hostapp.xea20.features.fota.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenor.hdl.uicomponents.firstpage.ViewHolderFactory;
import com.velnenor.hostapp.xea20.R;

/**
 * A card that shows some progress to the user.
 */
public abstract class FotaProgressCard extends FotaCard {
    public FotaProgressCard() {
        super(R.id.firmware_update_progress_card);
    }

    /**
     * Returns the same id passed to the superclass constructor, so the static type and each
     * instance's type match.
     */
    public static int getViewType() {
        return R.id.firmware_update_progress_card;
    }


    @Override
    public void bindViewHolder(Context context, RecyclerView.ViewHolder viewHolder) {
        // The holder must come from FotaProgressCardItemViewHolderFactory, since any other holder
        // type fails this cast with ClassCastException.
        ViewHolder holder = (ViewHolder) viewHolder;

        holder.titleTextView.setText(getTitle());
        holder.messageTextView.setText(getMessage());
        holder.backgroundImage.setImageDrawable(getBackgroundImage());
        boolean isIndeterminate = isIndeterminate();
        holder.progressBar.setIndeterminate(isIndeterminate);
        // setProgress is skipped for indeterminate bars, so getCurrentProgress is consulted only
        // when isIndeterminate returns false.
        if (!isIndeterminate) {
            holder.progressBar.setProgress(getCurrentProgress());
        }
        holder.summary.setText(getSummary());
    }

    protected abstract Drawable getBackgroundImage();

    protected abstract String getMessage();

    protected abstract String getSummary();

    protected abstract String getTitle();

    protected abstract int getCurrentProgress();

    protected abstract boolean isIndeterminate();



    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleTextView;
        public final TextView messageTextView;
        public final ImageView backgroundImage;
        public final ProgressBar progressBar;
        public final TextView summary;

        public ViewHolder(View view) {
            // Resolves each child view once so that binding avoids repeated lookups; if the layout
            // lacks one of these ids, that field stays null.
            super(view);
            titleTextView = (TextView) view.findViewById(R.id.fota_card_title_text);
            messageTextView = (TextView) view.findViewById(R.id.fota_card_message_text);
            backgroundImage = (ImageView) view.findViewById(R.id.fota_card_background_image);
            progressBar = (ProgressBar) view.findViewById(R.id.ui_fota_card_progress_bar);
            summary = (TextView) view.findViewById(R.id.fota_card_summary_text);
        }
    }

    public static class FotaProgressCardItemViewHolderFactory implements ViewHolderFactory {
        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            // attachToRoot is false because RecyclerView attaches the item view itself; parent is
            // still passed so that the layout params from the XML apply.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fota_progress_card, parent, false);
            return new ViewHolder(view);
        }
    }
}
