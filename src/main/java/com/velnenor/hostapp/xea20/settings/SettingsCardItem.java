/*
 * Shows a first-page settings card. The factory inflates the card layout and caches its views in a
 * ViewHolder. bindViewHolder then fills those views with a fixed settings icon, the given text
 * resource and a click listener that starts the stored intent. When the item is disabled, the root
 * view stops taking clicks and a mask is shown over it. Holders passed to bindViewHolder must come
 * from this factory, because the cast there expects the private ViewHolder type.
 */
package com.velnenor.hostapp.xea20.settings;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.ViewHolderFactory;
import com.velnenor.hostapp.xea20.R;

/**
 * This class provides the card for first page to use for settings screen.
 */
public class SettingsCardItem extends FirstPageItem {

    private static final String VIEW_TAG = "SettingsButtonCard";
    private int mButtonTxtResId;
    /**
     * This one flag decides both whether the card responds to clicks and whether the disabled mask
     * is visible.
     */
    private boolean mIsEnabled;
    private Intent mLauncherIntent;

    public SettingsCardItem(int buttonTxtResId, Intent launcherIntent, int viewType,
                            boolean isEnabled) {
        super(viewType);
        this.mButtonTxtResId = buttonTxtResId;
        this.mLauncherIntent = launcherIntent;
        this.mIsEnabled = isEnabled;
    }

    @Override
    public void bindViewHolder(final Context ctx, RecyclerView.ViewHolder vh) {
        // The cast throws ClassCastException for a holder that was built by another factory.
        ViewHolder viewHolder = (ViewHolder) vh;
        viewHolder.mImage.setImageResource(R.drawable.card_s_settings);
        viewHolder.mImage.setBackgroundResource(R.color.settings_small_background);
        viewHolder.mText.setText(mButtonTxtResId);

        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ctx.startActivity(mLauncherIntent);
            }
        };
        viewHolder.mTouchableArea.setOnClickListener(clickListener);
        // The listener stays attached, but a disabled view does not deliver clicks to it.
        viewHolder.mTouchableArea.setEnabled(mIsEnabled);
        // When enabled, the mask is GONE and takes no layout space; when disabled, it is VISIBLE
        // over the card.
        viewHolder.mDisabledViewMask.setVisibility(mIsEnabled == true ? View.GONE : View.VISIBLE);
    }

    /**
     * The fields are filled by the factory after construction, not by the constructor.
     */
    private static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mText;
        public ImageView mImage;
        public View mDisabledViewMask;
        public View mTouchableArea;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class SettingsButtonCardViewHolderFactory implements ViewHolderFactory {

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.single_text_card, parent, false);
            ViewHolder vh = new ViewHolder(rootView);
            vh.mText = (TextView) rootView
                    .findViewById(R.id.ui_xer10_simple_card_text_row1);
            vh.mImage = (ImageView) rootView.findViewById(R.id.ui_xer10_simple_card_icon);
            vh.mDisabledViewMask = rootView.findViewById(R.id.uc_disabled_view_mask);
            // The whole inflated root, not a child view, receives clicks and enabled state.
            vh.mTouchableArea = rootView;
            rootView.setTag(VIEW_TAG);
            return vh;
        }
    }
}
