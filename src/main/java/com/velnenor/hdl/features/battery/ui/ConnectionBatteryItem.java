/*
 * Builds the first-page card that shows whether the accessory is connected and how much battery it
 * has left. The item holds the values its loader chose. The nested factory inflates and tags the
 * card layout and wraps it in a ViewHolder. bindViewHolder later copies the stored values into
 * that holder's two text views, setting the connection icon before the battery text and icon.
 */
package com.velnenor.hdl.features.battery.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.hdl.features.battery.R;
import com.velnenor.hdl.uicomponents.firstpage.FirstPageItem;
import com.velnenor.hdl.uicomponents.firstpage.ViewHolderFactory;

/**
 * View model class that defines the general view and behavior of the connection battery status.
 */
public class ConnectionBatteryItem extends FirstPageItem {
    private final static String VIEW_TAG = "ConnectionBatteryItem";
    /**
     * Marker stored in mBatteryLevel when the level is unknown; it is also passed to the battery
     * drawable as its level.
     */
    private final static int UNKNOWN_LEVEL = 0xFF;

    private final int mConnectedImgResId;
    private final int mBatteryImgResId;
    private final boolean mIsDeviceConnected;
    /**
     * Not final because setBatteryStatus rewrites any negative value to UNKNOWN_LEVEL.
     */
    private int mBatteryLevel;

    public ConnectionBatteryItem(int connectedImgResId, boolean isDeviceConnected,
            int batteryImgResId, int batteryLevel, int viewTypeId) {
        super(viewTypeId);
        mConnectedImgResId = connectedImgResId;
        mIsDeviceConnected = isDeviceConnected;
        mBatteryImgResId = batteryImgResId;
        mBatteryLevel = batteryLevel;
    }

    private void setBatteryStatus(Context context, ViewHolder viewHolder) {
        // Negative and 0xFF levels both show the unknown text: for example -3 becomes 0xFF, while
        // 42 shows the remaining-battery string formatted with 42.
        if (mBatteryLevel == UNKNOWN_LEVEL || mBatteryLevel < 0) {
            mBatteryLevel = UNKNOWN_LEVEL;
            viewHolder.mBatteryStatus
                    .setText(context.getString(R.string.host_strings_unknown_battery_status_txt));
        } else {
            viewHolder.mBatteryStatus.setText(context.getString(
                    R.string.host_strings_battery_remaining_txt, mBatteryLevel));
        }
        // The resource goes in the start slot, so when the relative drawables are read back, index
        // 0 is that icon, or null when the resource id is 0; its level is then the percentage or
        // UNKNOWN_LEVEL.
        viewHolder.mBatteryStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(mBatteryImgResId,
                0, 0, 0);
        Drawable[] batteryImg = viewHolder.mBatteryStatus.getCompoundDrawablesRelative();
        if (batteryImg[0] != null) {
            batteryImg[0].setLevel(mBatteryLevel);
        }
    }

    private void setConnectedIcon(ViewHolder viewHolder) {
        viewHolder.mConnectedText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                mConnectedImgResId, 0, 0, 0);
        Drawable[] connectedImg = viewHolder.mConnectedText.getCompoundDrawablesRelative();
        if (connectedImg[0] != null) {
            // Connection state is passed as drawable level 1 for connected and 0 for not
            // connected.
            connectedImg[0].setLevel(mIsDeviceConnected ? 1 : 0);
        }
    }

    @Override
    public void bindViewHolder(Context context, RecyclerView.ViewHolder viewHolder) {
        ViewHolder commonViewHolder = (ViewHolder) viewHolder;
        setConnectedIcon(commonViewHolder);
        setBatteryStatus(context, commonViewHolder);
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView mBatteryStatus;
        public final TextView mConnectedText;

        public ViewHolder(View view) {
            super(view);
            mConnectedText = (TextView) view.findViewById(R.id.connected_view);
            mBatteryStatus = (TextView) view.findViewById(R.id.battery_battery_status_view);
        }
    }

    public static class ConnectionBatteryItemViewHolderFactory implements ViewHolderFactory {
        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.connection_battery_item, parent, false);
            view.setTag(VIEW_TAG);
            return new ViewHolder(view);
        }
    }
}
