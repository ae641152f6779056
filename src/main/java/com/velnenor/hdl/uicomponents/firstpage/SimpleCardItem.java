package com.velnenor.hdl.uicomponents.firstpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hdl.uicomponents.R;

/**
 * Card with an icon, a title and a message, all given as resource ids.
 */
public class SimpleCardItem extends FirstPageItem {

    private final int mIconResId;
    private final int mTitleResId;
    private final int mMessageResId;

    public SimpleCardItem(int iconResId, int titleResId, int messageResId, int itemViewType) {
        super(itemViewType);
        mIconResId = iconResId;
        mTitleResId = titleResId;
        mMessageResId = messageResId;
    }

    @Override
    public void bindViewHolder(Context context, RecyclerView.ViewHolder viewHolder) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.mIconView.setImageResource(mIconResId);
        holder.mTitleTxtView.setText(mTitleResId);
        holder.mMessageTxtView.setText(mMessageResId);
    }

    /**
     * Holder of the simple card's views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mIconView;
        public TextView mTitleTxtView;
        public TextView mMessageTxtView;

        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Inflates the simple card layout.
     */
    public static class SimpleCardItemViewHolderFactory implements ViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.simple_card, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.mIconView = (ImageView) view.findViewById(R.id.ui_simple_card_icon);
            viewHolder.mTitleTxtView = (TextView) view.findViewById(R.id.ui_simple_card_title);
            viewHolder.mMessageTxtView = (TextView) view.findViewById(R.id.ui_simple_card_text);
            return viewHolder;
        }
    }
}
