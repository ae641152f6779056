package com.velnenor.hdl.uicomponents.firstpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hdl.uicomponents.R;

/**
 * Card with an icon, a title, a message and one button that runs the given click listener.
 */
public class SingleButtonCardItem extends FirstPageItem {

    private final int mIconResId;
    private final int mTitleResId;
    private final int mMessageResId;
    private final int mButtonTextResId;
    private final View.OnClickListener mButtonListener;

    public SingleButtonCardItem(int iconResId, int titleResId, int messageResId,
            int buttonTextResId, View.OnClickListener buttonListener, int itemViewType) {
        super(itemViewType);
        mIconResId = iconResId;
        mTitleResId = titleResId;
        mMessageResId = messageResId;
        mButtonTextResId = buttonTextResId;
        mButtonListener = buttonListener;
    }

    @Override
    public void bindViewHolder(Context context, RecyclerView.ViewHolder viewHolder) {
        ViewHolder holder = (ViewHolder) viewHolder;
        holder.mIconView.setImageResource(mIconResId);
        holder.mTitleTxtView.setText(mTitleResId);
        holder.mMessageTxtView.setText(mMessageResId);
        holder.mButton.setText(mButtonTextResId);
        holder.mButton.setOnClickListener(mButtonListener);
    }

    /**
     * Holder of the single button card's views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mIconView;
        public TextView mTitleTxtView;
        public TextView mMessageTxtView;
        public Button mButton;

        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Inflates the single button card layout.
     */
    public static class SingleButtonCardItemViewHolderFactory implements ViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.single_button_card, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.mIconView = (ImageView) view.findViewById(R.id.ui_single_button_card_icon);
            viewHolder.mTitleTxtView = (TextView) view.findViewById(R.id.ui_single_button_card_title);
            viewHolder.mMessageTxtView = (TextView) view.findViewById(R.id.ui_single_button_card_text);
            viewHolder.mButton = (Button) view.findViewById(R.id.ui_single_button_card_button);
            return viewHolder;
        }
    }
}
