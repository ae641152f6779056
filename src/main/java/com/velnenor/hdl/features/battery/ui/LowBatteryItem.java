/*
 * Builds the first-page low-battery alert card from three resource ids given by its loader. The
 * nested factory inflates the alert layout into a ViewHolder, whose constructor looks up the
 * image, title and message views and tags the root view. bindViewHolder then puts the stored image
 * and string resources into those views.
 */
package com.velnenor.hdl.features.battery.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.hdl.features.battery.R;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.ViewHolderFactory;

/**
 * View model class that defines the view and behavior of the LowBattery alert message.
 */
public class LowBatteryItem extends FirstPageItem {
    private final static String VIEW_TAG = "LowBatteryItem";

    private int mAlertTitleResId;
    private int mAlertTextResId;
    private int mAlertImageResId;

    public LowBatteryItem(int viewTypeId, int alertImageResId, int alertTitleResId, int alertTextResId) {
        super(viewTypeId);
        mAlertImageResId = alertImageResId;
        mAlertTitleResId = alertTitleResId;
        mAlertTextResId = alertTextResId;
    }

    @Override
    public void bindViewHolder(Context context, RecyclerView.ViewHolder viewHolder) {
        // The cast requires a holder created by LowBatteryItemViewHolderFactory; any other holder
        // type throws ClassCastException.
        ViewHolder cardViewHolder = (ViewHolder) viewHolder;

        cardViewHolder.mImageView.setImageResource(mAlertImageResId);
        // These are resource ids, so setText uses the TextView overload that resolves a string
        // resource.
        cardViewHolder.mHeaderView.setText(mAlertTitleResId);
        cardViewHolder.mMessageTxtView.setText(mAlertTextResId);
    }

    public static class LowBatteryItemViewHolderFactory implements ViewHolderFactory {
        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.low_battery_item, parent, false);
            return new ViewHolder(view);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;
        public TextView mHeaderView;
        public TextView mMessageTxtView;

        public ViewHolder(View view) {
            super(view);

            mImageView = (ImageView) view.findViewById(R.id.ui_low_battery_image);
            mHeaderView = (TextView) view.findViewById(R.id.ui_switch_button_card_title);
            mMessageTxtView = (TextView) view.findViewById(R.id.ui_switch_button_card_text);

            // The tag is set here, in the holder, so every holder built from this class marks its
            // view.
            view.setTag(VIEW_TAG);
        }
    }
}
