/*
 * Shows a card with an icon, title, progress message, progress bar and message; the item holds
 * resource ids and a progress value and binds them into a holder made by the nested factory. The
 * factory inflates the card layout, caches its child views in the holder's public fields and tags
 * the root view, and the item fills those fields on each bind. The factory must be registered
 * under the same view type the item is constructed with.
 */
package com.velnenor.hdl.uicomponents.firstpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnenor.hdl.uicomponents.R;

public class ProgressCardItem extends FirstPageItem {

    /**
     * String and drawable resource ids, resolved only when bound; mProgressValue is passed to the
     * bar unchanged.
     */
    private final int mIconResId;
    private final int mTitleResId;
    private final int mProgressMsgResId;
    private final int mMessageResId;
    private final int mProgressValue;

    private static final String VIEW_TAG = "ProgressCard";

    public ProgressCardItem(int iconResId,
                            int titleResId,
                            int progressMsgResId,
                            int progressValue,
                            int messageResId, int itemViewType) {
        super(itemViewType);
        mIconResId = iconResId;
        mTitleResId = titleResId;
        mProgressMsgResId = progressMsgResId;
        mProgressValue = progressValue;
        mMessageResId = messageResId;
    }

    @Override
    public void bindViewHolder(Context context, RecyclerView.ViewHolder viewHolder) {

        // The cast needs a holder made by ProgressCardItemViewHolderFactory; a different factory
        // registered under this item's view type would cause a ClassCastException here.
        ViewHolder holder = (ViewHolder)viewHolder;

        holder.mIconView.setImageResource(mIconResId);
        holder.mTitleTxtView.setText(mTitleResId);
        holder.mProgressMessageView.setText(mProgressMsgResId);
        holder.mProgressBar.setProgress(mProgressValue);
        holder.mMessageTxtView.setText(mMessageResId);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mIconView;
        public TextView mTitleTxtView;
        public TextView mProgressMessageView;
        public ProgressBar mProgressBar;
        public TextView mMessageTxtView;

        public ViewHolder(View view) {
            super(view);
        }
    }

    public static class ProgressCardItemViewHolderFactory implements ViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup) {

            // attachToRoot is false because the RecyclerView adds the view itself; the parent is
            // still passed so the card root's layout params apply.
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.progress_card, viewGroup, false);

            ProgressCardItem.ViewHolder viewHolder = new ProgressCardItem.ViewHolder(view);

            viewHolder.mIconView = (ImageView)view.findViewById(R.id.ui_progress_card_icon);
            viewHolder.mTitleTxtView = (TextView)view.findViewById(R.id.ui_progress_card_title);
            viewHolder.mProgressMessageView = (TextView)view.findViewById(R.id.ui_progress_card_progress_text);
            viewHolder.mProgressBar = (ProgressBar)view.findViewById(R.id.ui_progress_card_bar);
            viewHolder.mMessageTxtView = (TextView)view.findViewById(R.id.ui_progress_card_text);
            // Tags the root view with a fixed string that marks it as a progress card.
            view.setTag(VIEW_TAG);
            return viewHolder;
        }
    }
}
